package app.testing

import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import android.app.Application
import app.api.ApiClient
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.elverel.stepcount.model.GetAccountInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class TmpServerCheckTest {
    @Before fun up() = TestSupport.startServer()
    @After fun down() = TestSupport.stopServer()

    @Test fun signInAndCall() {
        val ctx = RuntimeEnvironment.getApplication()
        val id = TestSupport.signIn(ctx, "alice@example.com")
        assertEquals("1", id)
        assertEquals("device-alice", Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID))
        var got: GetAccountInfo? = null
        val body = JsonObject().apply { addProperty("UserId", id); addProperty("DeviceToken", "device-alice"); addProperty("Type", "chart") }
        ApiClient.apiService.getAccountInfo(body).enqueue(object : Callback<GetAccountInfo> {
            override fun onResponse(call: Call<GetAccountInfo>, response: Response<GetAccountInfo>) { got = response.body() }
            override fun onFailure(call: Call<GetAccountInfo>, t: Throwable) { t.printStackTrace() }
        })
        val t0 = System.currentTimeMillis()
        TestSupport.idle()
        println("IDLE took " + (System.currentTimeMillis() - t0))
        assertEquals("Alice", got!!.info.name)
        assertEquals(7, got!!.info.chart.size)
        assertEquals("67.80", got!!.info.walletInfo.balance)
        assertEquals(4200, TestSupport.server.state.user("alice@example.com").stepsOn(java.time.LocalDate.now()))
    }

    @Test fun multipart() {
        val ctx = RuntimeEnvironment.getApplication()
        val id = TestSupport.signIn(ctx, "bob@example.com")
        val f = java.io.File.createTempFile("pic", ".png"); f.writeBytes(byteArrayOf(1, 2, 3, 4))
        val t = okhttp3.MediaType.parse("multipart/form-data")
        fun rb(s: String) = okhttp3.RequestBody.create(t, s)
        var msg: String? = null
        ApiClient.apiService.uploadProfileMultipart(rb("device-bob"), rb(""), rb(id), rb("Bobby"), rb("70.5"), rb("5.9"), rb("01 Jan, 1990"), rb("Male"),
            okhttp3.MultipartBody.Part.createFormData("profile_image", f.name, okhttp3.RequestBody.create(t, f)))
            .enqueue(object : Callback<com.elverel.stepcount.model.UpdateProfile> {
                override fun onResponse(call: Call<com.elverel.stepcount.model.UpdateProfile>, response: Response<com.elverel.stepcount.model.UpdateProfile>) { msg = response.body()!!.msg }
                override fun onFailure(call: Call<com.elverel.stepcount.model.UpdateProfile>, t: Throwable) { t.printStackTrace() }
            })
        TestSupport.idle()
        assertEquals("Profile updated successfully.", msg)
        val u = TestSupport.server.state.user("bob@example.com")
        assertEquals("Bobby", u.name); assertEquals("Male", u.gender)
        assertEquals(listOf<Byte>(1, 2, 3, 4), TestSupport.server.state.images[u.photo]!!.toList())
    }

    @Test fun secondStartSamePort() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("4", TestSupport.signIn(ctx, "new@example.com"))
    }
}
