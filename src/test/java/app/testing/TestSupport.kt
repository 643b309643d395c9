package app.testing

import android.content.Context
import android.os.Looper
import android.provider.Settings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import stubs.server.ApiServer
import java.net.HttpURLConnection
import java.net.URL

/** Shared test support: the API server replacement on 8089, signing in, idling until answers are handled. */
object TestSupport {
    /** The running server; tests read what it holds through server.state. */
    lateinit var server: ApiServer

    /** Starts the server with a fresh copy of the seed (call in @Before). */
    fun startServer() {
        stopServer()
        server = ApiServer.start(8089)
    }

    /** Call in @After. */
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    /** Logs in over HTTP as the app does and stores what the app stores; returns the user id. */
    fun signIn(context: Context, email: String): String {
        val token = "device-" + email.substringBefore('@')
        val body = JsonObject().apply {
            addProperty("ApiSecret", "")
            addProperty("Email", email)
            addProperty("DeviceToken", token)
        }
        val conn = URL("http://127.0.0.1:8089/api/login").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        val answer = conn.inputStream.bufferedReader().use { JsonParser.parseString(it.readText()).asJsonObject }
        val userId = answer.getAsJsonObject("info").get("userId").asString
        context.getSharedPreferences("StepUp", Context.MODE_PRIVATE).edit()
            .putString("userid", userId).putString("device_token", token).putString("email", email).commit()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, token)
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(email, null))
        return userId
    }

    /** Idles the main looper until it and the server have had nothing to do for 300 ms (at most 5 s). */
    fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            if (!looper.isIdle) {
                looper.idle()
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - maxOf(quietSince, server.lastActive) > 300) {
                return
            }
            Thread.sleep(10)
        }
    }
}
