package com.google.ads.mediation.unity;

/**
 * Stand-in for the ad mediation adapter (an ad service is not rebuilt here): only its class is
 * named, as the key of a request's network extras.
 */
public class UnityAdapter {
}
