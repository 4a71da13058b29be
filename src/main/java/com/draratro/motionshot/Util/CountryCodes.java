package com.draratro.motionshot.Util;

public final class CountryCodes {

	/**
	 * Public and mutable, so any class can change this default.
	 */
	public static int defaultWidth = 1280;
	public static int selectedIndex;

	/**
	 * Upper-case two-letter ISO country codes, the same form that Locale.getCountry returns.
	 */
	public static final String[] billingCountries = new String[] {
            "AU", // Australia
            "AT", // Austria
            "BE", // Belgium
            "BR", // Brazil
            "CA", // Canada
            "CH", // Switzerland
            "DE", // Germany
            "DK", // Denmark
            "ES", // Spain
            "FI", // Finland
            "FR", // France
            "GB", // U.K. (United Kingdom)
            "HK", // Hong Kong *
            "IN", // India
            "IE", // Ireland
            "IT", // Italy
            "JP", // Japan
            "MX", // Mexico
            "NL", // Netherlands
            "NO", // Norway
            "NZ", // New Zealand
            "PL", // Poland *
            "RU", // Russian Federation *
            "SG", // Singapore *
            "SE", // Sweden
            "TW", // Taiwan *
            "US", // U.S.A (United States of America)
    };

    /**
     * Default set for AppUtils.isBillingSupportedCountry, used when no iab_support_countries set
     * has been stored. Entries must stay upper case because the device country is upper-cased
     * before the lookup.
     */
    public static final String[] iabCountries = new String[] {
            "AR", // Argentina
            "AT", // Austria
            "BE", // Belgium
            "BR", // Brazil
            "CA", // Canada
            "CL", // Chile
            "CZ", // Czech Republic
            "DE", // Germany
            "DK", // Denmark
            "ES", // Spain
            "FI", // Finland
            "FR", // France
            "GB", // U.K. (United Kingdom)
            "HK", // Hong Kong *
            "ID", // Indonesia
            "IE", // Ireland
            "IN", // India
            "IT", // Italy
            "JP", // Japan
            "KR", // Korea
            "MX", // Mexico
            "MY", // Malaysia
            "NL", // Netherlands
            "PH", // Philippines
            "PL", // Poland *
            "PT", // Portugal
            "SE", // Sweden
            "SG", // Singapore *
            "TH", // Thailand
            "TW", // Taiwan *
            "US", // U.S.A (United States of America)
            "VN", // Viet Nam
            "GR", // Greece *
            "HU", // Hungary *
            "BG", // Bulgaria *
            "RO", // Romania *
            "SK", // Slovakia *
            "SI", // Slovenia *
            "EE", // Estonia *
            "LT", // Lithuania *
            "MT", // Malta *
            "LV", // Latvia *
    };

}
