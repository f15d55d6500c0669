/*
 * Starts ad requests that carry an empty network extras bundle for the Unity mediation adapter,
 * returning the builder so callers can add more before building.
 */
package eu.syrario.sound.cutter.data;

import android.os.Bundle;

import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdRequests {

    public static AdRequest.Builder create() {
        AdRequest.Builder request = new AdRequest.Builder();
        request.addNetworkExtrasBundle(UnityAdapter.class, new Bundle());
        return request;
    }
}
