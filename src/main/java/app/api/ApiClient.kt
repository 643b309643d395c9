package app.api

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.elverel.stepcount.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client. Its base URL is the string resource base_url; answers are handed to the
 * main thread, as on a device.
 */
object ApiClient {
    val apiService: ApiService by lazy {
        val app = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application
        val mainThread = Handler(Looper.getMainLooper())
        Retrofit.Builder()
            .baseUrl(app.getString(R.string.base_url))
            .callbackExecutor { mainThread.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
