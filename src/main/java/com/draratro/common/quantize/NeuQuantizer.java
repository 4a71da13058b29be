/*
 * Reduces the colours of a buffer of 3-byte pixels, read as blue, green, red, to a palette of
 * colorCount entries by training a one-dimensional self-organizing network of colour neurons.
 * Callers construct it with the sample bytes, then call learn, unbiasNetwork and buildNetIndex in
 * that order; after that, getColormap yields the palette and findNearest maps a colour to a
 * palette index. During learning, colours are held scaled by 16 and neurons compete through the
 * freq and bias arrays. unbiasNetwork scales them back to 0..255 and stamps each neuron with its
 * slot number, so the green sort done by buildNetIndex does not change the palette order.
 */
package com.draratro.common.quantize;

final class NeuQuantizer {

    /**
     * Number of neurons and palette entries; the constructor replaces it with colorCount and
     * recomputes the radius fields derived from it.
     */
    private int                    netSize       = 256;

    /* four primes near 500 - assume no image has a length so large */
    /* that it is divisible by all four primes */
    private static int             prime1        = 499;
    private static int             prime2        = 491;
    
    private static int             prime3        = 487;
    private static int             prime4        = 503;
    /**
     * At 1509 bytes (503 pixels), learn samples every pixel with a step of one pixel.
     */
    private static int             smallSizeLimit = prime4 * 3;   /* image size below which it is learned every time */
            
    private int                    netSizeMax    = netSize - 1;

    /**
     * Learning keeps each channel shifted left by 4, so 255 is held as 4080, giving four bits of
     * fraction.
     */
    private static int             colorShift    = 4;
    private static int             sampleDivisor = 100;
    private static int             intBiasShift  = 16;
    /**
     * Fixed-point one for freq and bias: 1 << 16 = 65536.
     */
    private static int             intOne        = 1 << intBiasShift;
    private static int             gammaShift    = 10;
    private static int             betaShift     = 10;
    /**
     * 65536 >> 10 = 64, added to the closest neuron's freq per sample.
     */
    private static int             betaIncrement = intOne >> betaShift;
    /**
     * Subtraction binds tighter than the shift, so this is 65536 << 0 = 65536, taken from the
     * closest neuron's bias per sample.
     */
    private static int             gammaDecrement = intOne << gammaShift - betaShift;
    /**
     * One eighth of the network, e.g. 32 neurons for a 256-colour palette.
     */
    private int                    initRadius    = netSize >> 3;
    private static int             radiusShift   = 6;
    private static int             radiusUnit    = 1 << radiusShift;
    /**
     * The radius keeps 6 fraction bits: 32 * 64 = 2048.
     */
    private int                    initRadiusBias = initRadius * radiusUnit;
    /**
     * The radius loses 1/30 of itself at each decay step.
     */
    private static int             alphaDecayPeriod = 30;
    private static int             radiusDecayShift = 10;
    /**
     * Learning-rate fixed point: alpha 1024 moves a neuron fully onto the sample.
     */
    private static int             alphaBase     = 1 << radiusDecayShift;
    private static int             radBiasShift  = 8;
    private static int             radBase       = 1 << radBiasShift;
    private static int             alphaRadShift = radiusDecayShift + radBiasShift;
    /**
     * 1 << 18 = 262144 = radBase * alphaBase, the largest radPower value, so a neighbour's pull is
     * radPower / 262144.
     */
    private static int             alphaRadBase  = 1 << alphaRadShift;

    /**
     * Divisor for alpha at each decay step, set in learn from sampleFactor.
     */
    private int                    decayInterval;
    private byte[]                 pixels;
    /**
     * Sample length in bytes, three per pixel; learn derives its sample count and wrap-around from
     * it.
     */
    private int                    pixelCount;
    private int                    sampleFactor;   /* sampling factor */

    /**
     * Columns 0 to 2 hold blue, green and red; column 3 stays 0 until unbiasNetwork stores the
     * neuron's slot number.
     */
    private int[][]                network; /* the network itself - [netsize][4] */

    /**
     * Indexed by green 0..255 and filled by buildNetIndex with the position where findNearest
     * starts its search.
     */
    private int[]                  netIndex;
          /* for network lookup - really 256 */

    private int[]                  bias;

         /* bias and freq arrays for learning */
    private int[]                  freq;

    /**
     * Neighbour pull by distance from the winner, recomputed whenever rad changes; only its first
     * rad entries are current.
     */
    private int[]                  radPower;

    /**
     * Starts every neuron on the grey axis, spread evenly: each channel is (j << 12) / netSize,
     * e.g. j = 128 of 256 gives 2048, which is 128 scaled by 16. Each freq starts at 65536 /
     * netSize (256 for 256 neurons) and each bias at 0; the pixel array is held by reference.
     */
    public NeuQuantizer(final byte[] samplePixels, final int sampleSize, final int sampleRate, final int colorCount) {
        pixels = samplePixels;
        pixelCount = sampleSize;
        sampleFactor = sampleRate;

        netSize = colorCount;
        netSizeMax = colorCount - 1;
        initRadius = netSize >> 3;
        radiusShift = 6;
        radiusUnit = 1 << radiusShift;
        initRadiusBias = initRadius * radiusUnit;

        netIndex = new int[256];
        bias = new int[netSize];
        freq = new int[netSize];
        radPower = new int[initRadius];

        network = new int[netSize][];
        for (int j = 0; j < netSize; j++) {
            network[j] = new int[4];
            final int[] p = network[j];
            p[0] = p[1] = p[2] = ((j << colorShift + 8) / netSize);
            freq[j] = intOne / netSize;
            bias[j] = 0;
        }
    }

    /*
     * Search for BGR values 0..255 (after net is unbiased) and return colour index
     * ----------------------------------------------------------------------------
     */
    public final int findNearest(final int blue, final int green, final int red) {

        // Needs the unbiased, green-sorted network. Starting at netIndex[green], it walks up and
        // down with the L1 distance over the three channels, and a direction stops once the green
        // gap alone reaches the best distance. It returns the slot number from column 3, matching
        // getColormap's order; any distance is below the initial bound, so the first entry
        // examined always becomes best. Green must be 0..255, since it indexes netIndex.
        int[] p;

        /* search for closest cells the cell is the result */
        int bestd = 1000; /* biggest possible dist is 256*3 */
        int best = -1;
        int i = netIndex[green]; /* index on g */
        int j = i - 1; /* start at netIndex[g] and work outwards */

        while (i < netSize || j >= 0) {
            if (i < netSize) {
                p = network[i];
                int dist = p[1] - green; /* inx key */
                // Entries above are sorted by rising green, so once this gap reaches bestd no
                // later one can win.
                if (dist >= bestd) {
                    i = netSize; /* stop iter */
                } else {
                    i++;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int a = p[0] - blue;
                    if (a < 0) {
                        a = -a;
                    }
                    dist += a;
                    // Red is added only while blue and green together still beat the best.
                    if (dist < bestd) {
                        a = p[2] - red;
                        if (a < 0) {
                            a = -a;
                        }
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                p = network[j];
                int dist = green - p[1]; /* inx key - reverse dif */
                if (dist >= bestd) {
                    j = -1; /* stop iter */
                } else {
                    j--;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int a = p[0] - blue;
                    if (a < 0) {
                        a = -a;
                    }
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - red;
                        if (a < 0) {
                            a = -a;
                        }
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Inverts the slot numbers in column 3 so the palette comes out in slot order rather than
     * sorted order, three bytes per entry as blue, green, red; e.g. the entry sorted to position 0
     * but stamped 7 fills bytes 21..23.
     */
    public final byte[] getColormap() {

        final byte[] map = new byte[3 * netSize];
        final int[] index = new int[netSize];
        for (int i = 0; i < netSize; i++) {
            index[network[i][3]] = i;
        }
        int k = 0;
        for (int i = 0; i < netSize; i++) {
            final int j = index[i];
            map[k++] = (byte) (network[j][0]);
            map[k++] = (byte) (network[j][1]);
            map[k++] = (byte) (network[j][2]);
        }
        return map;
    }

    /*
     * Selection sort of network and building of netIndex[0..255] (to do after unbias)
     * -------------------------------------------------------------------------------
     */
    public final void buildNetIndex() {

        // Selection sort by green, O(netSize squared), swapping all four columns so each neuron
        // keeps its slot number. For each green present, netIndex points at the middle of its run;
        // greens between two present values point at the start of the next run. E.g. sorted greens
        // 0, 0, 5: at i = 2 the run of 0 ends, so netIndex[0] = (0 + 2) >> 1 = 1 and
        // netIndex[1..4] = 2.
        int previouscol = 0;
        int startpos = 0;

        for (int i = 0; i < netSize; i++) {
            final int[] p = network[i];
            int smallpos = i;
            int smallval = p[1]; /* index on g */
            /* find smallest in i..netsize-1 */
            for (int j = i + 1; j < netSize; j++) {
                final int[] q = network[j];
                if (q[1] < smallval) {
                    smallpos = j;
                    smallval = q[1]; /* index on g */
                }
            }
            final int[] q = network[smallpos];
            /* swap p (i) and q (smallpos) entries */
            if (i != smallpos) {
                int j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }
            /* smallval entry is now in position i */
            if (smallval != previouscol) {
                netIndex[previouscol] = (startpos + i) >> 1;
                for (int j = previouscol + 1; j < smallval; j++) {
                    netIndex[j] = i;
                }
                previouscol = smallval;
                startpos = i;
            }
        }
        // Closes the last run, using the final position as its end; greens above it point at the
        // final entry.
        netIndex[previouscol] = (startpos + netSizeMax) >> 1;
        for (int j = previouscol + 1; j < 256; j++) {
            netIndex[j] = netSizeMax; /* really 256 */
        }
    }

    /*
     * Main Learning Loop -------------------
     */

    public final void learn() {

        // Trains on pixelCount / (3 * sampleFactor) samples, visited with a fixed stride that
        // wraps around the buffer. Each sample updates every neuron's freq and bias, pulls the
        // bias-adjusted winner toward the sample by alpha / 1024, and pulls its neighbours within
        // rad by amounts that shrink with distance. E.g. 300000 bytes with sampleFactor 10 give
        // 10000 samples and delta 100, so alpha and the radius decay 100 times.
        if (pixelCount < smallSizeLimit) {
            sampleFactor = 1;
        }
        // E.g. sampleFactor 10 gives 30 + 3 = 33, so each decay step removes 1/33 of alpha.
        decayInterval = 30 + (sampleFactor - 1) / 3;

        int alpha = alphaBase;
        int radius = initRadiusBias;
        int rad = radius >> radiusShift;

        // A radius of one neuron or less updates no neighbours.
        if (rad <= 1) {
            rad = 0;
        }
        for (int i = 0; i < rad; i++) {
            // The pull falls off as 1 - i²/rad², times 256 and alpha; e.g. rad 4 and alpha 1024
            // give 262144 at i = 0 and 192 * 1024 = 196608 at i = 2.
            radPower[i] = ((rad * rad - i * i) * radBase / (rad * rad)) * alpha;
        }

        final int step;
        // The stride is three times a pixel count: one pixel for small buffers, else the first
        // prime that does not divide pixelCount.
        if (pixelCount < smallSizeLimit) {
            step = 3;
        } else if (pixelCount % prime1 != 0) {
            step = 3 * prime1;
        } else if (pixelCount % prime2 != 0) {
            step = 3 * prime2;
        } else if (pixelCount % prime3 != 0) {
            step = 3 * prime3;
        } else {
            step = 3 * prime4;
        }

        int pix = 0;
        final int limit = pixelCount;
        final int samples = pixelCount / (3 * sampleFactor);
        // Decay happens every delta samples, giving about 100 decay steps per run.
        int delta = samples / sampleDivisor;

        int sample = 0;

        while (sample < samples) {

            // Bytes are read as blue, green, red and scaled by 16 to match the network's learning
            // scale.
            final int blue = (pixels[pix] & 0xff) << colorShift;
            final int green = (pixels[pix + 1] & 0xff) << colorShift;
            final int red = (pixels[pix + 2] & 0xff) << colorShift;

            /* find the closest neuron (min dist) and the best neuron (min dist - bias), updating freq and bias */
            int bestd = Integer.MAX_VALUE;
            // bestPos, the closest neuron by plain distance, gets the freq and bias update;
            // bestBiasPos, lowest at distance minus bias >> 12, is the neuron that moves.
            int bestBiasd = Integer.MAX_VALUE;
            int bestPos = -1;
            int bestBiasPos = -1;
            for (int i = 0; i < netSize; i++) {
                final int[] n = network[i];
                int dist = n[0] - blue;
                if (dist < 0) {
                    dist = -dist;
                }
                int a = n[1] - green;
                if (a < 0) {
                    a = -a;
                }
                dist += a;
                a = n[2] - red;
                if (a < 0) {
                    a = -a;
                }
                dist += a;

                if (dist < bestd) {
                    bestd = dist;
                    bestPos = i;
                }
                final int biasDist = dist - (bias[i] >> intBiasShift - colorShift);
                if (biasDist < bestBiasd) {
                    bestBiasd = biasDist;
                    bestBiasPos = i;
                }

                // Each freq decays by 1/1024 and the bias grows by that amount times 1024, so
                // neurons that seldom come closest gain bias and win more often later.
                final int betaFreq = freq[i] >> betaShift;
                freq[i] -= betaFreq;
                bias[i] += betaFreq << gammaShift;
            }
            // The 65536 bias taken here counts 65536 >> 12 = 16 against the closest neuron's
            // distance in later samples.
            freq[bestPos] += betaIncrement;
            bias[bestPos] -= gammaDecrement;

            /* move the best neuron towards the sample by alpha */
            final int[] bestP = network[bestBiasPos];
            // Alpha 1024 would move the neuron fully onto the sample; 512 moves it halfway.
            bestP[0] -= (bestP[0] - blue) * alpha / alphaBase;
            bestP[1] -= (bestP[1] - green) * alpha / alphaBase;
            bestP[2] -= (bestP[2] - red) * alpha / alphaBase;

            /* move the neighbours within rad towards the sample */
            if (rad != 0) {
                int dist;
                // lo and hi are exclusive bounds clamped to the array, so up and down stay in
                // 0..netSize-1; neighbours are by position in the network, not by colour.
                int lo = bestBiasPos - rad;
                if (lo < -1) {
                    lo = -1;
                }
                int hi = bestBiasPos + rad;
                if (hi > netSize) {
                    hi = netSize;
                }
                int m = 1;
                int up = bestBiasPos + 1;
                int down = bestBiasPos - 1;
                while (up < hi || down > lo) {
                    // m is the distance from the winner, starting at 1; one radPower entry serves
                    // the pair of neighbours at that distance.
                    final int alphaRad = radPower[m++];
                    if (up < hi) {
                        final int[] p = network[up++];
                        try {
                            dist = p[0] - blue;
                            // alphaRad / 262144 is the fraction moved, e.g. 196608 moves three
                            // quarters of the way to the sample.
                            p[0] -= dist * alphaRad / alphaRadBase;
                            dist = p[1] - green;
                            p[1] -= dist * alphaRad / alphaRadBase;
                            dist = p[2] - red;
                            p[2] -= dist * alphaRad / alphaRadBase;
                        } catch (final Exception e) {
                        }

                    }
                    if (down > lo) {
                        final int[] p = network[down--];
                        try {
                            dist = p[0] - blue;
                            p[0] -= dist * alphaRad / alphaRadBase;
                            dist = p[1] - green;
                            p[1] -= dist * alphaRad / alphaRadBase;
                            dist = p[2] - red;
                            p[2] -= alphaRad * dist / alphaRadBase;
                        } catch (final Exception e) {
                        }
                    }
                }
            }

            // One subtraction is enough because the stride never exceeds pixelCount: prime strides
            // are used only from 1509 bytes up. Offsets stay on pixel boundaries when pixelCount
            // is a multiple of 3.
            pix += step;
            if (pix >= limit) {
                pix -= pixelCount;
            }

            ++sample;

            // Fewer than 100 samples make delta 0; raising it to 1 avoids a division by zero in
            // the modulo and decays after every sample.
            if (delta == 0) {
            	delta = 1;
            }
            if (sample % delta == 0) {
                // E.g. alpha 1024 with decayInterval 33 becomes 993, and radius 2048 loses 68 to
                // reach 1980, so rad becomes 30.
                alpha -= alpha / decayInterval;
                radius -= radius / alphaDecayPeriod;
                rad = radius >> radiusShift;
                if (rad <= 1) {
                    rad = 0;
                }
                for (int i = 0; i < rad; i++) {
                    radPower[i] = ((rad * rad - i * i) * radBase / (rad * rad)) * alpha;
                }
            }
        }
    }

    /*
     * Unbias network to give byte values 0..255 and record position i to prepare for sort
     * -----------------------------------------------------------------------------------
     */
    public final void unbiasNetwork() {

        // Drops the learning scale with an arithmetic shift, e.g. 2048 becomes 128, and stores
        // each neuron's current slot in column 3 before buildNetIndex reorders them.
        for (int i = 0; i < netSize; i++) {
            network[i][0] >>= colorShift;
            network[i][1] >>= colorShift;
            network[i][2] >>= colorShift;
            network[i][3] = i; /* record colour no */
        }
    }
}
