/*
 * Runs a wallet page. It shows the account balance, takes a whole-number withdrawal amount with
 * one of three payment options, and lists the transactions of the type chosen in a spinner one
 * page at a time. onViewCreated binds every view, wires the option and withdraw clicks, resets the
 * form and, when the device is online and the user is signed in, loads the balance and the first
 * history page; setUserVisibleHint repeats both loads each time the page is shown. All history
 * requests go through loadTransactions, which keeps at most one call in pending and maintains page
 * and isLastPage. A status-2 answer to any request leads to refused, which signs the user out.
 */
package app.challenges.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.api.ApiClient
import app.util.ApiConstants
import app.util.AuthHelper
import app.util.LoadingDialog
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.model.GetAccountInfo
import com.elverel.stepcount.model.TransactionList
import com.elverel.stepcount.utils.Utils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shashank.sony.fancytoastlib.FancyToast
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The wallet tab: the balance, a withdrawal through one of three payment options, and the
 * transaction history of the type chosen in spinnerTransaction, paged as the list is scrolled.
 */
class EditProfileFragment : Fragment() {

    lateinit var txtBalance: TextView
    /**
     * optionViews and optionInputs are index-aligned: index n holds option n's radio button and
     * the input that applyOption shows for it.
     */
    lateinit var optionViews: List<RadioButton>
    lateinit var optionInputs: List<View>
    lateinit var spinnerCountryCode: Spinner
    lateinit var mobileNumberInput: EditText
    lateinit var secondMobileInput: EditText
    lateinit var thirdMobileInput: EditText
    lateinit var amountInput: EditText
    lateinit var progressDialog: LoadingDialog
    lateinit var spinnerTransaction: Spinner
    /**
     * Names from wallet_transaction_types, indexed by transactionType - 1.
     */
    lateinit var transactionList: Array<String>
    lateinit var nestedScrollView: NestedScrollView
    lateinit var historyContainer: LinearLayout
    lateinit var txtNoTransactions: TextView

    /** 0, 1 or 2: the payment option chosen (PaymentClickListener sends its number). */
    var selectedPaymentType = 0

    /** 1-based: the spinner's position + 1 (1 withdrawals, 2 earnings). */
    var transactionType = 1
    /**
     * The page number most recently asked for. loadTransactions sets it to 1 on a reload and steps
     * it back by one when a page request is skipped or fails.
     */
    var page = 1
    /**
     * Becomes true once a page comes back with no rows, and a reload clears it again.
     */
    var isLastPage = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            txtBalance = view.findViewById(R.id.txtWalletBalance)
            optionViews = listOf(
                view.findViewById(R.id.rbWalletOption1),
                view.findViewById(R.id.rbWalletOption2),
                view.findViewById(R.id.rbWalletOption3)
            )
            // The second and third entries are the same EditTexts as secondMobileInput and
            // thirdMobileInput; the first option shows a whole layout rather than a single field.
            optionInputs = listOf(
                view.findViewById(R.id.layoutWalletOption1Inputs),
                view.findViewById(R.id.edtWalletMobile2),
                view.findViewById(R.id.edtWalletMobile3)
            )
            spinnerCountryCode = view.findViewById(R.id.spinnerWalletCountryCode)
            mobileNumberInput = view.findViewById(R.id.edtWalletMobile1)
            secondMobileInput = view.findViewById(R.id.edtWalletMobile2)
            thirdMobileInput = view.findViewById(R.id.edtWalletMobile3)
            amountInput = view.findViewById(R.id.edtWalletAmount)
            spinnerTransaction = view.findViewById(R.id.spinnerWalletTransaction)
            nestedScrollView = view.findViewById(R.id.nestedScrollView)
            historyContainer = view.findViewById(R.id.layoutWalletHistory)
            txtNoTransactions = view.findViewById(R.id.txtWalletNoTransactions)
            progressDialog = LoadingDialog(requireContext())
            transactionList = resources.getStringArray(R.array.wallet_transaction_types)

            // The country codes come from wallet_country_codes, and resetFields selects the first
            // one.
            val codes = ArrayAdapter(
                requireContext(), android.R.layout.simple_spinner_item,
                resources.getStringArray(R.array.wallet_country_codes)
            )
            codes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerCountryCode.adapter = codes

            // Each option has two clickable views: its radio button and its name.
            view.findViewById<View>(R.id.rbWalletOption1).setOnClickListener(FirstOptionClickListener(this))
            view.findViewById<View>(R.id.rbWalletOption2).setOnClickListener(SecondOptionClickListener(this))
            view.findViewById<View>(R.id.rbWalletOption3).setOnClickListener(ThirdOptionClickListener(this))
            view.findViewById<View>(R.id.txtWalletOption1).setOnClickListener(FourthOptionClickListener(this))
            view.findViewById<View>(R.id.txtWalletOption2).setOnClickListener(FifthOptionClickListener(this))
            view.findViewById<View>(R.id.txtWalletOption3).setOnClickListener(SixthOptionClickListener(this))
            view.findViewById<Button>(R.id.btnWalletWithdraw).setOnClickListener { showConfirmDialog() }

            // Needs every view bound above. It leaves option 0 marked with its input visible
            // before anything loads.
            resetFields()
            // The listener is registered on the scroll view's tree observer and is handed this
            // fragment.
            nestedScrollView.viewTreeObserver.addOnScrollChangedListener(ScrollLoadListener(this))

            // When offline or signed out, nothing is requested here, and a later visible hint can
            // still load the data.
            if (Utils.isNetworkConnected(requireContext()) && AuthHelper(requireContext()).isSignedIn()) {
                refreshBalance()
                setupTransactionSpinner(transactionList, transactionType, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Reloads the balance and the history each time the wallet page becomes visible. */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // super is called only when the hint value changes, while the loads below run on every
        // visible call.
        if (userVisibleHint != isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser)
        }
        // view is null until onCreateView has run, and the lateinit views are unbound until then,
        // so an early hint loads nothing.
        if (isVisibleToUser && view != null) {
            try {
                if (AuthHelper(requireContext()).isSignedIn()) {
                    refreshBalance()
                    // Passing transactionType keeps the type the user chose, and reload true
                    // replaces the rows with page 1.
                    setupTransactionSpinner(transactionList, transactionType, true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Unmarks every option and hides every option's input. */
    fun resetOptions() {
        optionViews.forEach { it.isChecked = false }
        optionInputs.forEach { it.visibility = View.GONE }
    }

    fun applyFirstAction() = applyOption(0)

    fun applySecondAction() = applyOption(1)

    fun applyThirdAction() = applyOption(2)

    /**
     * Marks an option without unmarking the others; resetFields calls resetOptions first so that
     * only one option ends up marked.
     */
    private fun applyOption(type: Int) {
        // For example, applyThirdAction sets type 2, checks the third radio button and shows
        // edtWalletMobile3.
        selectedPaymentType = type
        optionViews[type].isChecked = true
        optionInputs[type].visibility = View.VISIBLE
    }

    /** Empties the form and chooses the first option again. */
    fun resetFields() {
        amountInput.setText("")
        mobileNumberInput.setText("")
        secondMobileInput.setText("")
        thirdMobileInput.setText("")
        spinnerCountryCode.setSelection(0)
        resetOptions()
        // Option 0 is chosen again after every reset.
        applyFirstAction()
    }

    /** An amount that is not a whole number is refused here; otherwise the user confirms. */
    private fun showConfirmDialog() {
        try {
            val amount = amountInput.text.toString().trim()
            // "150" passes, and so does "-5". "12.5", "", "abc" or a number beyond the Int range
            // fail and show the toast without opening the dialog.
            if (amount.toIntOrNull() == null) {
                FancyToast.makeText(requireContext(), getString(R.string.wallet_enter_amount), 0, 3, false).show()
                return
            }
            // A new dialog is built on each tap. The confirm button's listener gets both the
            // fragment and the dialog, and the cancel listener gets only the dialog.
            val dialog = Dialog(requireContext())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_wallet_confirm)
            dialog.findViewById<TextView>(R.id.txtWalletConfirmMessage).text =
                getString(R.string.wallet_confirm_message, amount)
            dialog.findViewById<View>(R.id.btnWalletConfirm).setOnClickListener(PaymentClickListener(this, dialog))
            dialog.findViewById<View>(R.id.btnWalletCancel).setOnClickListener(DialogDismissClickListener(dialog))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keys missing from StepUp give "" for UserId and DeviceToken. The callers turn this org.json
     * object into a Gson JsonObject by reparsing its text.
     */
    private fun userBody(): JSONObject {
        val prefs = requireContext().getSharedPreferences("StepUp", Context.MODE_PRIVATE)
        val body = JSONObject()
        body.put("ApiSecret", ApiConstants.apiSecret)
        body.put("UserId", prefs.getString("userid", ""))
        body.put("DeviceToken", prefs.getString("device_token", ""))
        return body
    }

    /** Status 2: the server does not know the user; sign out and offer the sign-in sheet. */
    private fun refused(msg: String?) {
        // Signing out comes first. The toast has its own try so that a failed toast cannot stop
        // showSignInSheet, which requires the host activity to be MainActivity.
        AuthHelper(requireContext()).signOut(1)
        try {
            FancyToast.makeText(requireContext(), msg, 0, 3, false).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (activity as MainActivity).showSignInSheet()
    }

    /** Shows the balance from getAccountInfo. */
    fun refreshBalance() {
        try {
            // The round trip through JsonParser converts the org.json body into the Gson
            // JsonObject that ApiService takes.
            val call = ApiClient.apiService.getAccountInfo(JsonParser().parse(userBody().toString()) as JsonObject)
            call.enqueue(object : Callback<GetAccountInfo?> {
                override fun onResponse(call: Call<GetAccountInfo?>, response: Response<GetAccountInfo?>) {
                    try {
                        // A missing body, such as from an error response, throws on !!, and the
                        // catch leaves the screen unchanged. Statuses other than 1 and 2 are
                        // ignored.
                        val body = response.body()!!
                        if (body.status == 1) {
                            // The balance string gets "$" appended, so "25" is shown as "25$".
                            txtBalance.text = body.info.walletInfo.balance + "\$"
                        } else if (body.status == 2) {
                            refused(body.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<GetAccountInfo?>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Shows the chosen type in the spinner; "" shows the name of transactionType. */
    fun updateSpinnerText(text: String) {
        // selectedView is null before the spinner has laid out its item, and the method then does
        // nothing. Given "" with transactionType 2, it shows transactionList[1].
        val shown = spinnerTransaction.selectedView as? TextView ?: return
        shown.text = if (text.isEmpty()) transactionList[transactionType - 1] else text
    }

    /**
     * Fills spinnerTransaction with [list] once, selects [type] and loads its first page
     * ([reload] clears the rows shown). Choosing another type reloads its history.
     */
    fun setupTransactionSpinner(list: Array<String>, type: Int, reload: Boolean) {
        try {
            // The adapter and the listener are installed only on the first call; later calls just
            // select and load.
            if (spinnerTransaction.adapter == null) {
                val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, list)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerTransaction.adapter = adapter
                spinnerTransaction.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Skips the selection this method sets itself, because transactionType
                        // already equals type by then. A user picking position 1 while type 1 is
                        // shown sets type 2 and reloads from page 1.
                        if (position + 1 != transactionType) {
                            transactionType = position + 1
                            loadTransactions(transactionType, 1, true)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
            spinnerTransaction.setSelection(type - 1)
            transactionType = type
            // With reload false the existing rows stay, and page 1's rows are appended after them.
            loadTransactions(type, 1, reload)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The history request awaiting its answer: one page at a time; a reload replaces it. */
    private var pending: Call<TransactionList?>? = null

    /**
     * Loads one page of the history of [type]. [reload] clears the rows and starts again at
     * page 1; an empty page ends the paging.
     */
    fun loadTransactions(type: Int, page: Int, reload: Boolean) {
        try {
            // Only non-reload requests are dropped while one is pending; a reload always goes
            // ahead.
            if (!reload && pending != null) {
                // A page is on its way: undo the caller's page++, the next scroll asks again.
                this.page = page - 1
                return
            }
            // A reload cancels the older call. That call's onFailure then sees that pending no
            // longer refers to it and returns.
            pending?.cancel()
            if (reload) {
                this.page = 1
                isLastPage = false
            }
            val json = userBody()
            json.put("Type", type)
            // A reload always asks for page 1, whatever page was passed.
            json.put("Page", if (reload) 1 else page)
            val call = ApiClient.apiService.getTransactions(JsonParser().parse(json.toString()) as JsonObject)
            // pending is set before enqueue so that both callbacks can tell whether their call is
            // still the current one.
            pending = call
            call.enqueue(object : Callback<TransactionList?> {
                override fun onResponse(call: Call<TransactionList?>, response: Response<TransactionList?>) {
                    // Answers to a replaced call are dropped, so an old page cannot be added after
                    // a reload.
                    if (call != pending) return
                    pending = null
                    try {
                        val body = response.body()!!
                        if (body.status == 1) {
                            // Rows are cleared only when the new first page arrives with status 1,
                            // so the old rows stay visible while it loads.
                            if (reload) historyContainer.removeAllViews()
                            // If three pages hold rows and page 4 comes back empty, isLastPage
                            // becomes true and no rows are added.
                            if (body.info.isEmpty()) {
                                isLastPage = true
                            } else {
                                body.info.forEach { addRow(it) }
                            }
                            // The empty-history text appears only when no rows are left at all,
                            // for instance after a reload that returned an empty page.
                            txtNoTransactions.visibility =
                                if (historyContainer.childCount == 0) View.VISIBLE else View.GONE
                        } else if (body.status == 2) {
                            refused(body.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<TransactionList?>, t: Throwable) {
                    if (call != pending) return
                    pending = null
                    // A failed follow-up page moves page back by one: if page 3 fails, page
                    // becomes 2, so the next increment asks for 3 again.
                    if (!reload) this@EditProfileFragment.page = page - 1
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addRow(item: TransactionList.Transaction) {
        val row = layoutInflater.inflate(R.layout.item_wallet_transaction, historyContainer, false)
        row.findViewById<TextView>(R.id.txtTransactionAmount).text = item.amount + "\$"
        row.findViewById<TextView>(R.id.txtTransactionDate).text = item.date
        row.findViewById<TextView>(R.id.txtTransactionDetail).text =
            listOf(item.mobileNo, item.status).filter { !it.isNullOrEmpty() }.joinToString("  ")
        historyContainer.addView(row)
    }
}
