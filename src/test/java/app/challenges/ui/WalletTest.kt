/*
 * Drives the wallet tab inside MainActivity signed in as alice: payment requests, refusals,
 * switching payment options and paging the history. setUp starts the local server and signs in.
 * open() builds the activity, switches to tab 3, idles and takes the single EditProfileFragment,
 * which the helpers then fill and click. Server effects are read through user(), and each dialog
 * button press is followed by idle(), so the answer reaches the form before assertions.
 */
package app.challenges.ui

import android.view.View
import app.api.ApiClient
import app.testing.TestSupport
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.server.State
import java.io.IOException
import java.time.LocalDate

/** Job 15: the wallet tab as MainActivity hosts it, against the API server replacement. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val alice = "alice@example.com"
    private lateinit var wallet: EditProfileFragment

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(RuntimeEnvironment.getApplication(), alice)
    }

    @After
    fun tearDown() = TestSupport.stopServer()

    private fun user() = TestSupport.server.state.user(alice)

    private fun open() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        activity.bottombar.setSelectedTab(3)
        TestSupport.idle()
        // single() fails the test if the tab holds no such fragment or more than one.
        wallet = activity.supportFragmentManager.fragments.filterIsInstance<EditProfileFragment>().single()
    }

    private fun click(id: Int) = wallet.requireView().findViewById<View>(id).performClick()

    private fun withdraw(amount: String) {
        wallet.amountInput.setText(amount)
        click(R.id.btnWalletWithdraw)
    }

    private fun dialogButton(id: Int) {
        // Clicks in the most recently shown dialog, which is the confirmation opened by the
        // withdraw button.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    /**
     * Row 0 holds the newest transaction.
     */
    private fun firstRowAmount() = wallet.historyContainer.getChildAt(0)
        .findViewById<android.widget.TextView>(R.id.txtTransactionAmount).text.toString()

    @Test
    fun paymentIsSentAndTheFormResets() {
        open()
        val before = TestSupport.server.state.balance(alice)
        assertEquals("$before$", wallet.txtBalance.text.toString())

        // Clicking the option's label selects it just as its radio does.
        click(R.id.txtWalletOption2)
        wallet.secondMobileInput.setText("9876543210")
        withdraw("5")
        dialogButton(R.id.btnWalletConfirm)

        assertEquals("Payment request sent successfully.", ShadowToast.getTextOfLatestToast())
        val sent = user().withdrawals.last()
        // The amount 5 is recorded as 500 cents.
        assertEquals(500L, sent.cents)
        assertEquals("9876543210", sent.mobileNo)
        assertEquals("2", sent.paymentType)
        // Balances are strings, so they are compared as BigDecimal to subtract exactly 5 without
        // floating-point drift.
        assertEquals(before.toBigDecimal() - 5.toBigDecimal(), TestSupport.server.state.balance(alice).toBigDecimal())
        assertEquals(TestSupport.server.state.balance(alice) + "$", wallet.txtBalance.text.toString())
        assertEquals("", wallet.amountInput.text.toString())
        // After success the form returns to option 0 and the history to type 1, topped by the new
        // 5.00$ row.
        assertEquals(0, wallet.selectedPaymentType)
        assertEquals(1, wallet.transactionType)
        assertEquals("5.00$", firstRowAmount())
    }

    @Test
    fun refusalsSendNothing() {
        open()
        val count = user().withdrawals.size
        // A non-number: the code's message, no dialog.
        withdraw("abc")
        assertEquals("Please enter a valid amount.", ShadowToast.getTextOfLatestToast())
        // Passes whether no dialog was ever created or an earlier one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)
        // Cancel closes the dialog.
        wallet.mobileNumberInput.setText("9876543210")
        withdraw("1")
        dialogButton(R.id.btnWalletCancel)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // More than the balance: the server's message.
        withdraw("100000")
        dialogButton(R.id.btnWalletConfirm)
        assertEquals("insufficient balance.", ShadowToast.getTextOfLatestToast())
        assertEquals(count, user().withdrawals.size)
        assertEquals("100000", wallet.amountInput.text.toString())
        // A failure that carries no message is still reported.
        UpdateStepCallback(wallet).onFailure(ApiClient.apiService.paymentRequest(JsonObject()), IOException())
        assertEquals("something went wrong. please try again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun optionsSwitchTheirInputs() {
        open()
        val inputs = listOf(R.id.layoutWalletOption1Inputs, R.id.edtWalletMobile2, R.id.edtWalletMobile3)
        val radios = listOf(R.id.rbWalletOption1, R.id.rbWalletOption2, R.id.rbWalletOption3)
        // Each option's two views: radio (First..Third) and name (Fourth..Sixth).
        val clicks = listOf(R.id.rbWalletOption3 to 2, R.id.txtWalletOption2 to 1, R.id.txtWalletOption1 to 0,
            R.id.rbWalletOption2 to 1, R.id.txtWalletOption3 to 2, R.id.rbWalletOption1 to 0)
        for ((view, type) in clicks) {
            click(view)
            assertEquals(type, wallet.selectedPaymentType)
            for (i in 0..2) {
                val shown = wallet.requireView().findViewById<View>(inputs[i]).visibility == View.VISIBLE
                // Only the selected option's inputs are visible and only its radio is checked.
                assertEquals(i == type, shown)
                assertEquals(i == type, wallet.requireView().findViewById<android.widget.RadioButton>(radios[i]).isChecked)
            }
        }
        // Option 1 sends the country code before the number, PaymentType 1.
        wallet.mobileNumberInput.setText("5550001")
        withdraw("1")
        dialogButton(R.id.btnWalletConfirm)
        assertEquals("+915550001", user().withdrawals.last().mobileNo)
        assertEquals("1", user().withdrawals.last().paymentType)
    }

    @Test
    fun historyPagesUntilAnEmptyPage() {
        // Adds 12 withdrawals of 1.00$ to 12.00$ dated today, on top of any seeded ones.
        repeat(12) { user().withdrawals.add(State.withdrawal(100L * (it + 1), "1", "2", LocalDate.now())) }
        val total = user().withdrawals.size
        open()
        assertEquals(10, wallet.historyContainer.childCount)
        // The first page holds 10 rows, and the 12.00$ withdrawal added last comes first.
        assertEquals("12.00$", firstRowAmount())
        // At the top nothing more is loaded.
        ReflectionHelpers.callInstanceMethod<Unit>(wallet.nestedScrollView.viewTreeObserver, "dispatchOnScrollChanged")
        TestSupport.idle()
        assertEquals(10, wallet.historyContainer.childCount)
        scrollToEnd()
        assertEquals(total, wallet.historyContainer.childCount)
        // The second page brings the rows up to the full total.
        assertEquals(2, wallet.page)
        scrollToEnd()
        // An empty page ends the list: no rows are added, though a further scroll still moves page
        // to 3.
        assertTrue(wallet.isLastPage)
        assertEquals(total, wallet.historyContainer.childCount)
        scrollToEnd()
        assertEquals(3, wallet.page)
        // Earnings: the spinner's second entry is Type 2.
        wallet.spinnerTransaction.setSelection(1)
        // The selection listener is called directly with position 1, switching to earnings, type
        // 2.
        wallet.spinnerTransaction.onItemSelectedListener!!.onItemSelected(wallet.spinnerTransaction, null, 1, 1)
        TestSupport.idle()
        assertEquals(2, wallet.transactionType)
        assertFalse(wallet.isLastPage)
        // Earnings start again from the first page: one row per day with positive steps, up to 10.
        assertEquals(minOf(10, user().steps.values.count { it > 0 }), wallet.historyContainer.childCount)
    }

    private fun scrollToEnd() {
        // Scrolling by the content height puts the view at its bottom.
        wallet.nestedScrollView.scrollTo(0, wallet.nestedScrollView.getChildAt(0).height)
        // The window draws no frames here, so the scroll is reported to the tree's listeners by hand,
        // twice before the answer: still one page is asked for.
        repeat(2) { ReflectionHelpers.callInstanceMethod<Unit>(wallet.nestedScrollView.viewTreeObserver, "dispatchOnScrollChanged") }
        TestSupport.idle()
    }
}
