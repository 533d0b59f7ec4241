/*
 * Stands in for the Retrofit fork's Callback (not served), as the app implements it (LtCallBack,
 * PostRequest, HttpExtends.kt): onResponse for every HTTP answer, onFailure for transport errors.
 */
package retrofit2;

public interface Callback<T> {

    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
