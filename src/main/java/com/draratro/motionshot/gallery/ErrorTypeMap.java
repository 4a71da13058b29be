package com.draratro.motionshot.gallery;

import com.a.a.b.a.b;

/**
 * The mapping class to map the fail type from a_2.a() to the corresponding case.<br>
 */
final class ErrorTypeMap {

	/**
	 * Maps each fail type received from a_2.a() (starting at 1) to the case handled by ImagePagerCallback. <br>
	 */
	static final int[] ordinalMap;
	static {
		b.a();
		// Slot i is read for fail type i+1 and holds case i+1.
		ordinalMap = new int[5];
		// Each lookup is guarded, so a missing constant leaves its slot at 0. ImagePagerCallback
		// treats 0 as the default case.
		try {
			int type = b.a;
			ordinalMap[0] = 1;
		} catch (NoSuchFieldError ex) {
		}

		try {
			int type = b.b;
			ordinalMap[1] = 2;
		} catch (NoSuchFieldError ex) {
		}

		try {
			int type = b.c;
			ordinalMap[2] = 3;
		} catch (NoSuchFieldError ex) {
		}

		try {
			int type = b.d;
			ordinalMap[3] = 4;
		} catch (NoSuchFieldError ex) {
		}

		try {
			int type = b.e;
			ordinalMap[4] = 5;
		} catch (NoSuchFieldError ex) {
		}
	}
}
