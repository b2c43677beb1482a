/*
 * Builds and holds the single APIService. init creates an OkHttp client that adds the JSON and
 * Authorization headers first and then logging, wraps it in Retrofit with the code-checking Gson
 * converter and the RxJava2 call adapter, and creates the service. reset reruns init, which is how
 * a newly saved token reaches the request headers.
 */
package com.taldalin.bbc.net;

import com.taldalin.bbc.App;
import com.taldalin.bbc.R;
import com.taldalin.bbc.manager.LoginManager;
import com.taldalin.bbc.utils.PrefsUtil;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {
    private APIService apiService;
    /**
     * Read from the string resource when the instance is constructed, so App.appContext must
     * already be set.
     */
    private String baseUrl = App.appContext.getApplicationContext().getString(R.string.baseUrl);
    public static volatile RetrofitClient instance;

    private RetrofitClient() {
        init();
    }

    private void init() {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(getHeaderInterceptor())
                .addInterceptor(getInterceptor())
                .connectTimeout(1500, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder().client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(HandlerErrorGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        apiService = retrofit.create(APIService.class);
    }

    /**
     * Double-checked locking on the volatile field builds only one instance even when threads
     * race.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    private Interceptor getHeaderInterceptor() {
        // The token is read once here and captured by the lambda, so a later login changes the
        // header only after reset. A null token is sent as an empty header.
        String token = PrefsUtil.INSTANCE.getValue(LoginManager.SP_TOKEN, "");
        return chain -> {
            Request request = chain.request().newBuilder()
                    .header("Content-Type", "application/json;charset=utf-8")
                    .header("Authorization", token == null ? "" : token)
                    .build();
            return chain.proceed(request);
        };
    }

    private Interceptor getInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor("Retrofit2");
        httpLoggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        httpLoggingInterceptor.setColorLevel(Level.OFF);
        return httpLoggingInterceptor;
    }

    /**
     * Services obtained from getApi before this call still use the old client and token.
     */
    public void reset(){
        init();
    }

    public APIService getApi() {
        return apiService;
    }
}
