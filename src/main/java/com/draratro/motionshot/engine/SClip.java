/*
 * Java front end to a native engine. Most public methods forward to a private native method, pack
 * their inputs into small int or short arrays and unpack what the native side writes back into
 * plain result objects. start, addFrameBuffer and release turn native int codes into OE_RET
 * constants. Thirteen of the native calls take an int handle, which is passed through unchanged.
 * run() is the only method that keeps state on the Java side: it stores three output sizes for
 * get_dst_w, get_dst_h and get_dst_num. calc_angle_from_2bbox is static and runs purely in Java.
 */
package com.draratro.motionshot.engine;

public class SClip {

	/**
	 * Output sizes from the last run() call; all three stay 0 until run() has been called.
	 */
	private int dst_w = 0;
	private int dst_h = 0;
	private int dst_num = 0;
	
	/**
	 * This is an inner (non-static) class, so an instance needs an enclosing SClip, as in
	 * sclip.new OEL_BBOX(). Its four int fields are package-private.
	 */
	public class OEL_BBOX {
		int bry = 0;
		int brx = 0;
		int uly = 0;
		int ulx = 0;
	}
	/**
	 * Returns the direction from box0's centre to box1's centre in whole degrees, from -180 to
	 * 180, using atan2(dy, dx). Centres use integer division, so (0+5)/2 gives 2. Example: box1
	 * with ulx=0, brx=10, uly=0, bry=10 has centre (5,5), and box0 with all fields zero has centre
	 * (0,0). atan2(5,5) is π/4, which gives 45. The int cast truncates toward zero, so 44.9
	 * becomes 44 and -44.9 becomes -44.
	 */
	public static int calc_angle_from_2bbox( OEL_BBOX box1, OEL_BBOX box0 ){
		int m1x, m1y, m0x, m0y;
		m1x = box1.brx + box1.ulx;
		m1x /= 2;
		m1y = box1.bry + box1.uly;
		m1y /=2;
		
		m0x = box0.brx + box0.ulx;
		m0x /= 2;
		m0y = box0.bry + box0.uly;
		m0y /= 2;

		return (int)(180.0 * Math.atan2((double)(m1y-m0y), (double)(m1x-m0x)) / 3.141592653589793);
	}
	
	
	/**
	 * get_fg_mvector fills all three fields; get_bg_mvector fills only u and v.
	 */
	public class OEL_VECTOR {
		public int r=0;
		public int v=0;
		public int u=0;
	}
	/**
	 * stitch() fills these from the four ints the native call writes back.
	 */
	public class OEL_STITCH_RESULT {
		public int f_end = 0;
		public int f_start = 0;
		public int height = 0;
		public int width = 0;
	}
	
	/**
	 * Every constant uses the no-argument constructor, so rtoi() is its position: the native code,
	 * 0 for success. itor returns the constant of a code and null for any other value.
	 */
	static enum PREVIEW_RET {
		PREVIEW_OEL_SUCCESS,
		PREVIEW_OEL_ALERT_BAD_ANALYSIS,
		PREVIEW_OEL_ERROR_ERROR_UNSUPPORTED;
		
		// Private int field
		private int intValue;

		// Getter method
		public final int rtoi () {
			return intValue;
		}

		// Constructor
		PREVIEW_RET () {
			intValue = ordinal();
		}
		PREVIEW_RET (int id) {
			intValue = id;
		}
		
		public static PREVIEW_RET itor(int intValue) {
			for (PREVIEW_RET e : PREVIEW_RET.values()) {
		        if (e.rtoi() == intValue) {
		            return e;
		        }
		    }
			return null;
		}		
		
	}
	
	/**
	 * As with PREVIEW_RET, every constant maps to its position, so itor(0) gives OEL_SUCCESS and
	 * native codes 1..6 give the error constants; callers of start, addFrameBuffer and release
	 * receive null only for a code outside 0..6.
	 */
	static enum OE_RET {
		OEL_SUCCESS,	
		OEL_ERROR_NOT_ANALYZED,
		OEL_ERROR_ERROR_NOT_INITIALIZED,
		OEL_ERROR_ERROR_UNSUPPORTED,
		OEL_ERROR_INVALID_ARGUMENT,
		OEL_ERROR_OVER_SPECIFIED_FRAME,
		OEL_ALERT_BAD_ANALYSIS;

		// Private int field
		private int intValue;

		// Getter method
		public final int rtoi () {
			return intValue;
		}

		// Constructor
		OE_RET () {
			intValue = ordinal();
		}
		OE_RET (int id) {
			intValue = id;
		}
		
		public static OE_RET itor(int intValue) {
			for (OE_RET e : OE_RET.values()) {
		        if (e.rtoi() == intValue) {
		            return e;
		        }
		    }
			return null;
		}
	}	

	/**
	 * The size array carries data both ways: slots 0..3 are inputs, and the native code writes its
	 * results into slots 4..6.
	 */
	private native void sClip(final int[] size, final byte[] src_buff, final byte[] dst_buff);

	public void run(final byte[] src_buff, final int src_w, final int src_h, final int src_num, final byte[] dst_buff, final int dst_size) {
		

	    // The seven slots are src_w, src_h, src_num and dst_size going in, then the output width,
	    // height and count coming out. Java zero-fills new arrays, so any output slot the native
	    // side leaves unset reads as 0.
	    int[] size = new int[7];
	    
	    size[0] = src_w;
	    size[1] = src_h;
	    size[2] = src_num;
	    size[3] = dst_size;
	    
		sClip(size, src_buff, dst_buff);
		
		// These are read only after sClip returns, and the fields keep the values until the next
		// run().
		this.dst_w   = size[4];
	    this.dst_h   = size[5];
	    this.dst_num = size[6];
	}
	
	private native int nStart(final int src_w, final int src_h, final int src_num, boolean direction, final int handle);
	public OE_RET start(final int src_w, final int src_h, final int src_num, boolean direction, final int handle) {
			return OE_RET.itor( nStart(src_w, src_h, src_num, direction, handle) );
	}

	private native int nAddFrameBuffer(final byte[] b, final int in_w, final int in_h, final int format, final int handle) ;
	public OE_RET addFrameBuffer(final byte[] b, final int in_w, final int in_h, final int format, final int handle) {
		return OE_RET.itor( nAddFrameBuffer(b,in_w,in_h,format,handle) );
	}

	private native int nStitch(final int [] size, final int handle);
	public OEL_STITCH_RESULT stitch(final int handle) {
		OEL_STITCH_RESULT res = new OEL_STITCH_RESULT();
		// nStitch writes four slots, which map in order to width, height, f_start and f_end; any
		// slot left unset stays 0.
		int size[] = new int[4];
		int ret = nStitch(size, handle);

		res.width  = size[0];
		res.height = size[1];
		res.f_start= size[2];
		res.f_end  = size[3];
		
		return  res;
	}

	private native int nGetFgNum(final int num, final int handle);
	public int get_fg_num(final int num, final int handle){
		return nGetFgNum(num, handle);
	}
	
	private native void nGetFgBbox(final int num, final short[] lefts, final short[] tops, final short[] rights, final short[] bottoms, final short[] centerXs, final short[] centerYs, final int handle);
	/**
	 * Returns nothing itself; results come back through the six caller-allocated short arrays
	 * handed to the native method.
	 */
	public void get_fg_bbox(final int num, final short[] lefts, final short[] tops, final short[] rights, final short[] bottoms, final short[] centerXs, final short[] centerYs, final int handle){
		nGetFgBbox(num, lefts, tops, rights, bottoms, centerXs, centerYs, handle);
	}

	private native void nGetFgMvector(final int num, final short[] a, final int handle);
	public OEL_VECTOR get_fg_mvector(final int num, final int handle){
		OEL_VECTOR res = new OEL_VECTOR();
		// Shorts are sign-extended when widened to int, so -3 stays -3 in u, v or r.
		short [] a = new short[3];
		nGetFgMvector(num, a, handle);
		res.u = a[0];
		res.v = a[1];
		res.r = a[2];
		return res;
	}

	private native void nGetBgMvector(final int [] a, final int num , final int handle);
	public OEL_VECTOR get_bg_mvector(final int num , final int handle){
		OEL_VECTOR res = new OEL_VECTOR();
		// There are only two slots here, so r keeps its field default of 0.
		int [] a = new int[2];
		nGetBgMvector(a,  num , handle);
		res.u = a[0];
		res.v = a[1];
		return res;
	}

	private native void nGetAlignedFg(final int[] p, final int num , final byte[] b, boolean flip, final int format , final int handle);
	/**
	 * direction is forwarded as the native flip flag.
	 */
	public void get_aligned_fg(final int[] pixels, final int num , final byte[] b, boolean direction ,final int format, final int handle){
		nGetAlignedFg(pixels, num, b, direction, format, handle);
	}

	private native void nGetAlignedBg(final byte[] p, final int num , boolean flip, final int handle);
	public void get_aligned_bg(final byte[] p, final int num , boolean flip, final int handle){
		nGetAlignedBg(p, num, flip, handle);
	}

	private native void nGetAlignedImg(final byte[] b_dst, final int dst_size, final byte[] b_src, final int num, final int flip);
	public void get_aligned_img(final byte[] b_dst, final int dst_size, final byte[] b_src, final int num, final int flip){
		nGetAlignedImg(b_dst, dst_size, b_src, num, flip);
	}

	private native void nSaveAlignedFg(String path, final int num, final byte[] data, final int format, final int handle);
	public void save_aligned_fg(String path, final int num, final byte[] data, boolean flip, final int format, final int handle){
		nSaveAlignedFg(path, num, data, format, handle);
	}

	private native void nGetStitchedBg(final int[] p, final int handle);
	public void get_stitched_bg(final int[] p, final int handle ){
		nGetStitchedBg(p, handle);
	}
	
	private native void nSaveStitchedBg(String path, int handle);
	public void save_stitched_bg(String path , int handle ){
		nSaveStitchedBg(path, handle);
	}

	private native int nRelease( int handle);
	public OE_RET release( int handle ){
		return OE_RET.itor( nRelease(handle) );
	}

	private native void nResetExtraction();
	public void resetExtraction() {
		nResetExtraction();
	}

	private native void nStartPreview(int num, final int info);
	public void startPreview(int num, final int info) {
		nStartPreview( num, info );
	}
	
	private native void nStopPreview();
	public void stopPreview() {
		nStopPreview();
	}
	
	private native int nExtractPreviewObject(final int[] num, final byte[] data);
	public int extractPreviewObject(final int[] num, final byte[] data){
		return nExtractPreviewObject( num, data );
	}

	public int get_dst_w(){ return this.dst_w; }
	public int get_dst_h(){ return this.dst_h; }
	public int get_dst_num(){ return this.dst_num; }
}
