/*
 * A scrolling form that collects feedback in steps: the user picks a reason in a spinner, then an
 * ease-of-use rating in a horizontal RecyclerView, then may type text and submit. Each choice goes
 * to DataListener as soon as it is made, and the submit tap goes to ViewActionListener. Both
 * listeners are lateinit, so they must be set before the spinner reports its first selection or
 * the user types or taps, or the access throws. Lower sections appear one step at a time: the
 * rating list after a reason selection that follows the first one, and the text box and submit
 * button after a rating.
 */
package de.belvevel.lib.presentation.cytevik

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import cytevik.EaseOfUseAdapter

class CyteVikView : ScrollView, View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher, EaseOfUseAdapter.EaseOfUseListener {

    /**
     * These keys are stored in reasons and handed to onReasonSelected, while the spinner shows
     * only the localized labels mapped to them.
     */
    companion object Defaults {
        private const val IN_APP_FEEDBACK_REASON_DISCOVER_NEW = "DISCOVER_NEW"
        private const val IN_APP_FEEDBACK_REASON_MAKE_PURCHASE = "MAKE_PURCHASE"
        private const val IN_APP_FEEDBACK_REASON_ORDER_TRACK = "ORDER_TRACK"
        private const val IN_APP_FEEDBACK_REASON_ORDER_MANAGEMENT = "ORDER_MANAGEMENT"
        private const val IN_APP_FEEDBACK_REASON_SOMETHING_ELSE = "SOMETHING_ELSE"
    }

    /**
     * Stays empty until a rating is picked, and updateSubmitButton reads empty as "no rating yet".
     */
    var easeOfUse: String = ""
    /**
     * LinkedHashMap keeps insertion order, so spinner positions follow the put order in
     * loadReasons and a label can be mapped back to its key by scanning the entries.
     */
    private val reasons = LinkedHashMap<String, String>()
    /**
     * True until the first onItemSelected call, which also covers the spinner's own report of its
     * default item; that call hides the lower sections and clears the flag.
     */
    private var spinnerInitialLoad = true

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<Spinner>(R.id.spinner_reason).onItemSelectedListener = this
        findViewById<Button>(R.id.btn_feedback_submit).setOnClickListener(this)
        // Submit starts disabled, and only updateSubmitButton, run after a rating is chosen, can
        // enable it.
        findViewById<Button>(R.id.btn_feedback_submit).isEnabled = false
        findViewById<EditText>(R.id.edittext_feedback).addTextChangedListener(this)
        loadReasons()
        setupRecyclerView()
    }

    private fun loadReasons() {

        reasons[IN_APP_FEEDBACK_REASON_DISCOVER_NEW] = resources.getString(R.string.in_app_feedback_reason_discover_new)
        reasons[IN_APP_FEEDBACK_REASON_MAKE_PURCHASE] = resources.getString(R.string.in_app_feedback_reason_make_purchase)
        reasons[IN_APP_FEEDBACK_REASON_ORDER_TRACK] = resources.getString(R.string.in_app_feedback_reason_order_track)
        reasons[IN_APP_FEEDBACK_REASON_ORDER_MANAGEMENT] = resources.getString(R.string.in_app_feedback_reason_order_management)
        reasons[IN_APP_FEEDBACK_REASON_SOMETHING_ELSE] = resources.getString(R.string.in_app_feedback_reason_something_else)

        val spinnerDataList = ArrayList<String>()
        // Labels are copied in map order, so the Nth spinner item is the Nth reason put above.
        spinnerDataList.addAll(reasons.values)
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerDataList)
        findViewById<Spinner>(R.id.spinner_reason).adapter = adapter
    }

    private fun setupRecyclerView() {

        val llm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = llm
        findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator = DefaultItemAnimator()
        // The adapter receives this view as its EaseOfUseListener, so a chosen rating comes back
        // through onEaseOfUseSelected.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = EaseOfUseAdapter(this)
    }

    private lateinit var viewActionListener: ViewActionListener
    private lateinit var dataListener: DataListener

    fun setViewActionListener(viewActionListener: ViewActionListener) {
        this.viewActionListener = viewActionListener
    }

    fun setDataListener(dataListener: DataListener) {
        this.dataListener = dataListener
    }

    /**
     * Setting false before the spinner's first callback makes that callback show the lower
     * sections instead of hiding them.
     */
    fun setSpinnerInitialLoad(spinnerInitialLoad: Boolean) {
        this.spinnerInitialLoad = spinnerInitialLoad
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_feedback_submit -> {
                viewActionListener.onSubmit()
            }
        }
    }

    /**
     * The selected label is mapped back to its key by comparing it with every value, and the first
     * matching key is passed on. Example: picking the label loaded for MAKE_PURCHASE collects only
     * that entry, so "MAKE_PURCHASE" is sent. If two reasons shared a label, the earlier key would
     * be sent.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (adapterView?.id) {
            R.id.spinner_reason -> {
                if (reasons.isNotEmpty()) {
                    val selectedReason = LinkedHashMap<String, String>()
                    for (entry in reasons.entries) {
                        if (entry.value == findViewById<Spinner>(R.id.spinner_reason).selectedItem.toString()) {
                            selectedReason[entry.key] = entry.value
                        }
                    }
                    dataListener.onReasonSelected(selectedReason.keys.first())
                }
                // The reason is reported either way; only the visibility of the rating title,
                // feedback block and rating list depends on the flag.
                if (spinnerInitialLoad) {
                    findViewById<TextView>(R.id.tv_ease_of_use_title).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_feedback).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    spinnerInitialLoad = false
                } else {
                    findViewById<TextView>(R.id.tv_ease_of_use_title).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_feedback).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Text is trimmed and HTML-escaped before it is passed on. For example, "  a<b " becomes
        // "a&lt;b".
        val tempString = s.toString().trim()
        val encodedString = TextUtils.htmlEncode(tempString)
        // Each change sends the whole current text, not just the edited part.
        dataListener.onFeedbackTextChanged(encodedString)
    }

    override fun afterTextChanged(s: Editable?) {}

    /**
     * The rating is stored before updateSubmitButton runs, because that check reads easeOfUse.
     */
    override fun onEaseOfUseSelected(selectedEaseOfUse: String) {
        easeOfUse = selectedEaseOfUse
        dataListener.onEaseOfUseChosen(selectedEaseOfUse)
        findViewById<TextView>(R.id.tv_feedback_title).visibility = View.VISIBLE
        findViewById<EditText>(R.id.edittext_feedback).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_feedback_submit).visibility = View.VISIBLE
        updateSubmitButton()
    }

    private fun updateSubmitButton() {
        // Enabled only when the spinner's current label and the stored rating are both non-empty.
        // selectedItem is dereferenced directly, so the spinner must have an item selected.
        val canEnableSubmitButton = (findViewById<Spinner>(R.id.spinner_reason).selectedItem.toString().isNotEmpty()
                && easeOfUse.isNotEmpty())
        findViewById<Button>(R.id.btn_feedback_submit).isEnabled = canEnableSubmitButton
    }


    /**
     * Receives form values as they change: reason keys from the Defaults constants, rating strings
     * from EaseOfUseAdapter, and the trimmed, HTML-escaped feedback text.
     */
    interface DataListener {

        fun onReasonSelected(newValue: String)

        fun onEaseOfUseChosen(newValue: String)

        fun onFeedbackTextChanged(newValue: String)
    }

    interface ViewActionListener {
        fun onSubmit()
    }
}
