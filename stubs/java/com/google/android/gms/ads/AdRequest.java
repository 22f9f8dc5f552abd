package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdMob request, which no registry here serves.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		/**
		 * The built request carries no targeting data, whereas the library's builder also collects
		 * keywords and extras.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
