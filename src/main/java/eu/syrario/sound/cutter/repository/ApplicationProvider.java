/*
 * Retrofit service whose single GET call fetches the list of app models for one namespace path
 * segment.
 */
package eu.syrario.sound.cutter.repository;

import eu.syrario.sound.cutter.entity.AppModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApplicationProvider {

    @GET("/apps/{namespace}/fetch")
    Call<List<AppModel>> getApplications(@Path("namespace") String namespace);

}
