/*
 * Lets the user pick a measurement as one number or as two numbers joined by a dot, and hands the
 * result to a NumberPickerListener together with its item type. The host builds the dialog and
 * passes starting values through the setters and a listener through setSpinnerDataListener before
 * it is shown. onCreateView then binds the pickers, sets their ranges, and only after that applies
 * the stored values. For height in imperial units, the left picker's value drives the right
 * picker's range.
 */
package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import analytics.EcgContract
import androidx.fragment.app.DialogFragment
import app.ui.binding2.PickerDialogBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.AppPreferencesActivity
import logging.Logger2

/**
 * Shows one or two NumberPickers. Ranges come from itemType and the metric-units preference, and
 * when noOfNumberPicker is above 1 the right picker is shown and its value is joined to the left
 * one. The defaults give the no-argument constructor that the system re-creates the dialog with
 * (after a turn of the screen); such a dialog keeps its title and unit but has lost its host's
 * listener, type and starting values, and OK only closes it.
 */
class NumberPickerDialog (val itemType: ItemType = ItemType.WEIGHT, val noOfNumberPicker : Int = 1) :
    DialogFragment() {
    /**
     * Starting values are held here until the view exists; onCreateView pushes them into the
     * pickers after their ranges are set.
     */
    private var leftValue=0
    private var rightValue=0
    private var title:String?=null
    private var unit:String?=null
    /**
     * Assigned in bindViews. Touching them before onCreateView throws, which applyLeftValue and
     * applyRightValue catch and log.
     */
    lateinit var leftNumberPicker: NumberPicker
    lateinit var rightNumberPicker: NumberPicker
    private var binding: PickerDialogBinding? = null

    interface NumberPickerListener {
        fun onValueSelected(data: String,itemType: ItemType?)
    }
    /**
     * Sent back with each selection so one listener can tell which field the value is for; it also
     * picks the ranges in configurePickerRange.
     */
    enum class ItemType {
        WEIGHT,
        BLOOD_PRESSURE_SYSTOLIC,
        BLOOD_PRESSURE_DIASTOLIC,
        CHOLESTEROL_HDL,
        CHOLESTEROL_LDL,
        CHOLESTEROL_TOTAL,
        CHOLESTEROL_TRIGLYCERIDES,
        BLOOD_SUGAR_TOTAL,
        BLOOD_SUGAR_HBA1C,
        HEIGHT,
        HEART_RATE
    }

    companion object

    /**
     * Only stores the value, which reaches the picker in onCreateView. Call it before the dialog
     * is shown, or use applyLeftValue afterwards.
     */
    fun setLeftValue(value:Int) {
        this.leftValue = value
    }

    fun setRightValue(value:Int) {
        this.rightValue = value
    }
    private var spinnerDataListener: NumberPickerListener? = null
    fun setRightValueRaw(value:Int) {
        this.rightValue = value
    }
    fun setPickerRange(numberPicker: NumberPicker, minVal: Int, maxVal: Int) {
        numberPicker.minValue = minVal
        numberPicker.maxValue = maxVal
    }
    /**
     * Sets the live picker. NumberPicker does not call its change listener for a value set in
     * code, so for height the right range is updated here by hand.
     */
    fun applyLeftValue(value: Int) {
        try {
            leftNumberPicker.value = value
            if (this.itemType == ItemType.HEIGHT) {
                updateRightRange(leftNumberPicker)
            }

        } catch (ex: Exception) {
            Logger2.logException(ex, "NumberPickerDialog")
        }
    }

    /**
     * Any change of scroll state, idle included, checks the right range again against the left
     * value.
     */
    private fun handleScroll(picker: NumberPicker, scrollState: Int) {
        updateRightRange(picker)
    }
    private fun handleValueChanged(picker: NumberPicker, @Suppress("UNUSED_PARAMETER") oldVal: Int, @Suppress("UNUSED_PARAMETER") newVal: Int) {
        updateRightRange(picker)
    }
    /**
     * Used for height only. When the left picker sits at EcgContract.maxBatchSize, the right
     * picker ends at 11; any other left value lets it run up to EcgContract.halfDayHours.
     * NumberPicker pulls a right value above the new maximum down to it.
     */
    private fun updateRightRange(numberPicker: NumberPicker) {

        if (numberPicker.value == EcgContract.maxBatchSize) {
            setPickerRange(rightNumberPicker, EcgContract.pendingCount, 11);
        } else {
            setPickerRange(rightNumberPicker, EcgContract.pendingCount, EcgContract.halfDayHours);
        }
    }
    /**
     * An out-of-range value is not rejected, because NumberPicker brings it back inside its
     * bounds. Only a call made before the view exists lands in the catch.
     */
    fun applyRightValue(value: Int) {
        try {
            rightNumberPicker.value = value

        } catch (ex: Exception) {
            Logger2.logException(ex, "NumberPickerDialog")
        }
    }
    fun setSpinnerDataListener(spinnerDataListener: NumberPickerListener) {
        this.spinnerDataListener = spinnerDataListener
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, 0)
        // The host supplies these under the keys "title" and "unit". Either one may be absent, in
        // which case bindViews leaves the layout's text as it is.
        title=arguments?.getString("title")
        unit=arguments?.getString("unit")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            PickerDialogBinding.inflate(inflater, container, false)

        // Order matters here. bindViews assigns the lateinit pickers, and the ranges must be set
        // before the values, because NumberPicker holds its value inside whatever bounds it has at
        // that moment.
        bindViews()
        configurePickerRange()
        applyLeftValue(leftValue)
        applyRightValue(rightValue)
        binding?.cancelButton?.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                dismiss()
            }
        })
        binding?.okButton?.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // With two pickers the result is left and right joined by a dot: left 72 and right
                // 5 give "72.5". With one picker it is just "72".
                var data=leftNumberPicker.value.toString()
                if(noOfNumberPicker>1){
                    data=data+"."+rightNumberPicker.value
                }
                spinnerDataListener?.onValueSelected(data,itemType)
                dismiss()
            }
        })
        return binding?.root
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Done in onStart because the window exists only once the dialog has been created. The
        // window fills the width and wraps its content in height.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Every type sets the left range. Weight and height always set the right range, the other
     * two-part types set it only when noOfNumberPicker is 2, and blood pressure and heart rate
     * never set it.
     */
    private fun configurePickerRange() {
        when (itemType) {
            ItemType.WEIGHT -> {
                configureWeightRange()
            }
            ItemType.BLOOD_PRESSURE_SYSTOLIC -> {
                setPickerRange(leftNumberPicker, 75, 250)
            }
            ItemType.BLOOD_PRESSURE_DIASTOLIC -> {
                setPickerRange(leftNumberPicker, 30, 150)
            }
            ItemType.CHOLESTEROL_HDL -> {
                configureHdlRange()
            }
            ItemType.CHOLESTEROL_LDL -> {
                configureLdlRange()
            }
            ItemType.CHOLESTEROL_TOTAL -> {
                configureTotalCholesterolRange()
            }
            ItemType.CHOLESTEROL_TRIGLYCERIDES -> {
                configureTriglyceridesRange()
            }
            ItemType.BLOOD_SUGAR_TOTAL -> {
                configureBloodSugarTotalRange()
            }
            ItemType.BLOOD_SUGAR_HBA1C -> {
                configureBloodSugarHba1cRange()
            }
            ItemType.HEIGHT -> {
                configureHeightRange()
            }
            ItemType.HEART_RATE -> {
                setPickerRange(leftNumberPicker, 30, 200)
            }
        }
    }

    /**
     * The metric-units preference picks the bounds: triglycerides run 0..23 in metric or 40..2000
     * otherwise. The right picker supplies the single digit after the dot, 0..9.
     */
    private fun configureTriglyceridesRange() {
        val isMetricUnit = AppPreferencesActivity.isMetricUnits()
        val minRange = if (isMetricUnit) 0 else 40
        val maxRange = if (isMetricUnit) 23 else 2000
        setPickerRange(leftNumberPicker, minRange, maxRange)
        if (noOfNumberPicker == 2) {
            setPickerRange(rightNumberPicker, 0, 9)
        }
    }
    private fun configureWeightRange() {
        val isMetricUnit = AppPreferencesActivity.isMetricUnits()
        val minRange = if (isMetricUnit) 30 else 75
        val maxRange = if (isMetricUnit) 230 else 500
        setPickerRange(leftNumberPicker, minRange, maxRange)
        setPickerRange(rightNumberPicker, 0, 9)
    }

    private fun configureBloodSugarHba1cRange() {
        val isMetricUnit = AppPreferencesActivity.isMetricUnits()
        val minRange = if (isMetricUnit) 0 else 4
        val maxRange = if (isMetricUnit) 150 else 15
        setPickerRange(leftNumberPicker, minRange, maxRange)
        if (noOfNumberPicker == 2) {
            setPickerRange(rightNumberPicker, 0, 9)
        }
    }

    private fun configureBloodSugarTotalRange() {
        val isMetricUnit = AppPreferencesActivity.isMetricUnits()
        val minRange = if (isMetricUnit) 0 else 5
        val maxRange = if (isMetricUnit) 45 else 800
        setPickerRange(leftNumberPicker, minRange, maxRange)
        if (noOfNumberPicker == 2) {
            setPickerRange(rightNumberPicker, 0, 9)
        }
    }

    private fun configureHdlRange() {
        val isMetricUnit = AppPreferencesActivity.isMetricUnits()
        val minRange = if (isMetricUnit) 0 else 15
        val maxRange = if (isMetricUnit) 4 else 120
        setPickerRange(leftNumberPicker, minRange, maxRange)
        if (noOfNumberPicker == 2) {
            setPickerRange(rightNumberPicker, 0, 9)
        }
    }
    private fun configureLdlRange() {
        val isMetricUnit = AppPreferencesActivity.isMetricUnits()
        val minRange = if (isMetricUnit) 0 else 25
        val maxRange = if (isMetricUnit) 13 else 500
        setPickerRange(leftNumberPicker, minRange, maxRange)
        if (noOfNumberPicker == 2) {
            setPickerRange(rightNumberPicker, 0, 9)
        }
    }

    private fun configureTotalCholesterolRange() {
        val isMetricUnit = AppPreferencesActivity.isMetricUnits()
        val minRange = if (isMetricUnit) 2 else 85
        val maxRange = if (isMetricUnit) 16 else 600
        setPickerRange(leftNumberPicker, minRange, maxRange)
        if (noOfNumberPicker == 2) {
            setPickerRange(rightNumberPicker, 0, 9)
        }
    }
    /**
     * Unlike the other types, the bounds here come from EcgContract constants, and the right
     * picker always starts with pendingCount..halfDayHours.
     */
    private fun configureHeightRange() {
        val isMetricUnit = AppPreferencesActivity.isMetricUnits()
        var minRange = EcgContract.minRetryCount
        var maxRange = EcgContract.maxBatchSize
       if (isMetricUnit) {
           minRange = EcgContract.timeoutSeconds
           maxRange = EcgContract.rotationDegrees
       }
        setPickerRange(leftNumberPicker, minRange, maxRange);
        setPickerRange(rightNumberPicker, EcgContract.pendingCount, EcgContract.halfDayHours);
        // Only imperial height links the two pickers: each change or scroll of the left picker
        // recomputes the right range through updateRightRange.
        if(!isMetricUnit){
            leftNumberPicker.setOnValueChangedListener(NumberPicker.OnValueChangeListener(fun(picker: NumberPicker, oldVal: Int, newVal: Int) {
                handleValueChanged(picker, oldVal, newVal)
            }))
             leftNumberPicker.setOnScrollListener(NumberPicker.OnScrollListener(fun(picker: NumberPicker, scrollState: Int) {
                 handleScroll(picker, scrollState)
            }))
        }
    }

    /**
     * Fills in the pickers and the optional labels. Title, unit and the second picker change only
     * when given; otherwise the layout's state stays.
     */
    private fun bindViews() {
        binding?.let {
            leftNumberPicker=it.firstPicker
            rightNumberPicker=it.secondPicker
            if(title!=null){
                it.pickerLabelText.text=title
            }
            if(unit!=null){
                it.pickerUnitText.visibility=View.VISIBLE
                it.pickerUnitText.text=unit
            }
         // Any count above 1 shows the right picker and its heading, and the same test joins the
         // right value into the result in the OK handler.
         if(noOfNumberPicker>1){
             it.titleText.visibility=View.VISIBLE
             rightNumberPicker.visibility=View.VISIBLE
         }

        }
    }
}
