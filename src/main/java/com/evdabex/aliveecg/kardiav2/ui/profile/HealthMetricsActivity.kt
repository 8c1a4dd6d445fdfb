/*
 * Shows and edits a user's latest weight, blood pressure, blood sugar, HbA1c and cholesterol on
 * one screen, with HealthDetailsViewModel as the shared store between the UI and the saved data.
 * On create, each field gets a NumberPickerDialog wired to its input view, then LiveData observers
 * fill the inputs and copy the loaded values back into the view model. A picker choice comes back
 * through onValueSelected, which updates both the input text and the matching view model value.
 * The unit preference is read on each access, so labels and picker layouts follow the setting at
 * creation time, while conversions and click defaults follow the setting when they run.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evdabex.telekardia.utils.AppUtils
import analytics.ViewUtils
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.SignOutDialogFragment
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.diary.BPDiaryItem
import com.evdabex.aliveecg.kardiav2.model.diary.BloodSugarDiaryItem
import com.evdabex.aliveecg.kardiav2.model.diary.WeightDiaryItem
import com.evdabex.aliveecg.kardiav2.viewmodel.HealthDetailsViewModel
import com.evdabex.aliveecg.presenter.weight.AddWeightFragment
import com.evdabex.data.local.model.CholesterolEntity
import app.ui.binding2.DetailPanelBinding
import app.dialog2.NumberPickerDialog
import kotlin.math.roundToInt
import timber.log.Timber
import app.util2.ClickListener
import app.util2.DateTimeUtil
import app.util2.GoogleFitRepository

class HealthMetricsActivity : BaseActivity(), NumberPickerDialog.NumberPickerListener {

  lateinit var binding: DetailPanelBinding
  lateinit var progressDialog: Dialog

  /**
   * Each read goes through ViewModelProvider with this activity as owner, which returns the same
   * scoped instance every time, so all the reads below share one view model.
   */
  private val viewModel: HealthDetailsViewModel
    get() = ViewModelProvider(this)[HealthDetailsViewModel::class.java]

  /**
   * The pickers and listeners are wired before the observers, and the observers are registered
   * before the loads are requested. Each loaded diary item then arrives through observeViewModel.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DetailPanelBinding.inflate(layoutInflater)
    setContentView(binding.root)
    handleEdgeToEdgeContent(binding.root)
    setupListeners()
    observeViewModel()
    viewModel.loadRecentWeight()
    viewModel.loadRecentBp()
    viewModel.loadRecentBloodSugar()
    viewModel.loadRecentCholesterol()
    viewModel.storeWeightDate()
  }

  /**
   * Each observer renders one kind of record and also writes the shown values back into the view
   * model's editable fields. A picker opened later starts from those values, and a save uses them.
   */
  private fun observeViewModel() {
    viewModel.isSaving().observe(this) {
      onSavingChanged(it)
    }
    viewModel.getBpDiary().observe(this) {
      onBloodPressureChanged(it)
    }
    viewModel.getBloodSugarDiary().observe(this) {
      onBloodSugarChanged(it)
    }
    viewModel.getWeightDiary().observe(this) {
      onWeightChanged(it)
    }
    // The four values start as stored and are replaced only when metric units are on. The
    // converted values, not the stored ones, are what later reach the view model.
    viewModel.getCholesterol().observe(this) { cholEntity ->
      var total = cholEntity.total
      var hdl = cholEntity.highDL
      var ldl = cholEntity.lowDL
      var trigly = cholEntity.triglycerides

      // Stored values are converted to the metric lab unit
      if (usesMetricUnits) {
        // For example, a stored total of 200 becomes 200 × 0.02586 = 5.172 before formatting. A
        // stored triglyceride of 150 uses the other factor and becomes 150 × 0.01129 = 1.6935.
        total = cholEntity.total * 0.02586f
        hdl = cholEntity.highDL * 0.02586f
        ldl = cholEntity.lowDL * 0.02586f
        trigly = cholEntity.triglycerides * 0.01129f
      }
      binding.detailPanel.hdlInput.setText(
        if (usesMetricUnits) {
          ViewUtils.formatOneDecimal(number = hdl)
        } else {
          // In standard units the value is truncated by toInt, not rounded, so 199.9 shows as 199.
          hdl.toInt().toString()
        }
      )

      binding.detailPanel.ldlInput.setText(
        if (usesMetricUnits) {
          ViewUtils.formatOneDecimal(number = ldl)
        } else {
          ldl.toInt().toString()
        }
      )

      binding.detailPanel.totalInput.setText(
        if (usesMetricUnits) {
          ViewUtils.formatOneDecimal(number = total)
        } else {
          total.toInt().toString()
        }
      )

      binding.detailPanel.triglyceridesInput.setText(
        if (usesMetricUnits) {
          ViewUtils.formatOneDecimal(number = trigly)
        } else {
          trigly.toInt().toString()
        }
      )

      // The date label is only made visible when updatedAt exists. A blank CholesterolEntity is
      // created only to call its getRecordedDateTime on that string.
      val updatedAt = cholEntity.updatedAt
      if (updatedAt != null) {
        binding.detailPanel.cholesterolDateText.visibility = View.VISIBLE
        val recordedDateTime = CholesterolEntity().getRecordedDateTime(updatedAt)
        binding.detailPanel.cholesterolDateText.text =
          getString(
            R.string.last_updated_format,
            DateTimeUtil.toShortDateTime(recordedDateTime)
          )
      }

      // These writes keep the view model in the same unit as the text just shown, so the
      // cholesterol pickers open at the displayed value.
      viewModel.getHdl().value = hdl
      viewModel.getLdl().value = ldl
      viewModel.getTotalCholesterol().value = total
      viewModel.getTriglycerides().value = trigly
    }

    // The activity finishes with RESULT_OK only when takeOnce yields a non-null value. The save
    // button's click handler does not finish the activity itself.
    viewModel.getSaveBtnPressed().observe(
      this,
      {
        it.takeOnce()?.let {
          setResult(RESULT_OK)
          finish()
        }
      }
    )
  }

  /**
   * Driven by the view model's saving flag: true shows a new progress dialog and false dismisses
   * the current one.
   */
  private fun onSavingChanged(isSaving: Boolean) {
    if (isSaving) {
      showProgressDialog()
    } else {
      dismissProgressDialog()
    }
  }

  /**
   * The date text is shown only when the formatted date string is non-empty. Otherwise the label
   * keeps the visibility it already has.
   */
  private fun onBloodPressureChanged(bp: BPDiaryItem) {
    val dateStr = DateTimeUtil.toShortDateTime(bp.recordedAt)
    if (!TextUtils.isEmpty(dateStr)) {
      binding.headerPanel.bpDateText.text = getString(R.string.last_updated_format, dateStr)
      binding.headerPanel.bpDateText.visibility = View.VISIBLE
    }

    // The values pass through toFloat and then toInt, so a fractional reading is truncated, for
    // example 120.7 becomes 120. The same integers go into the view model and into both inputs.
    viewModel.getSystolic().value = bp.systolic.toFloat().toInt()
    viewModel.getDiastolic().value = bp.diastolic.toFloat().toInt()

    binding.headerPanel.systolicInput.setText(bp.systolic.toFloat().toInt().toString())
    binding.headerPanel.diastolicInput.setText(bp.diastolic.toFloat().toInt().toString())
  }

  /**
   * Picks the record's date, converts the values to the active unit, stores them in the view model
   * and then formats the two inputs from those stored values.
   */
  private fun onBloodSugarChanged(bloodSugar: BloodSugarDiaryItem) {
    val bloodSugarEntity = bloodSugar.bloodSugar
    // updatedAt is used when it is present and non-empty. Otherwise createdAt is used, and if the
    // entity itself is null the date is null.
    val recordedDateTime =
      if (bloodSugarEntity?.updatedAt != null && bloodSugarEntity?.updatedAt?.isNotEmpty() == true) {
        bloodSugarEntity.getRecordedDateTime(bloodSugarEntity.updatedAt)
      } else {
        bloodSugarEntity?.getRecordedDateTime(bloodSugarEntity.createdAt)
      }
    val dateStr =
      DateTimeUtil.toShortDateTime(recordedDateTime)
    if (!TextUtils.isEmpty(dateStr)) {
      binding.footerPanel.eighthText.text =
        getString(R.string.last_updated_format, dateStr)
      binding.footerPanel.eighthText.visibility = View.VISIBLE
    }
    if (usesMetricUnits) {
      // A missing total counts as 0. In metric units a stored total of 100 becomes 100 × 0.05556 =
      // 5.556, and HbA1c goes through AppUtils.convertHbA1c instead of a factor.
      viewModel.getBloodSugar().value = (bloodSugar.bloodSugar?.total ?: 0f) * 0.05556f
      viewModel.getHba1c().value =
        AppUtils.convertHbA1c(bloodSugar.bloodSugar?.hbA1c ?: 0f).toFloat()
    } else {
      viewModel.getBloodSugar().value = bloodSugar.bloodSugar?.total
      viewModel.getHba1c().value = bloodSugar.bloodSugar?.hbA1c
    }
    // In metric units the text is built from the converted view model value, with "0" as fallback.
    // In standard units the stored total is truncated with toInt.
    val inputString = when {
      usesMetricUnits -> {
        viewModel.getBloodSugar().value?.let {
          ViewUtils.formatOneDecimal(number = it)
        } ?: "0"
      }

      else -> {
        bloodSugar.bloodSugar?.total?.toInt()?.toString()
      }
    }
    binding.footerPanel.secondText.setText(inputString)

    // In metric units only the integer part of the converted HbA1c is shown, followed by the
    // metric unit string. In standard units the value is formatted and passed into the
    // hba1c_value_format resource.
    val hbA1cString = when {
      usesMetricUnits -> {
        val value = viewModel.getHba1c().value?.toInt().toString() + " " + getString(R.string.hba1c_metric_unit)
        value
      }

      else -> {
        val hbA1c = bloodSugarEntity?.let {
          ViewUtils.formatOneDecimal(number = it.hbA1c)
        } ?: 0.0f
        getString(R.string.hba1c_value_format, hbA1c)
      }
    }
    binding.footerPanel.sixthText.setText(hbA1cString)
  }

  /**
   * Besides filling the input, this stores the unconverted weight in the view model, which both
   * weight pickers read when they open.
   */
  private fun onWeightChanged(weight: WeightDiaryItem) {
    val dateStr = DateTimeUtil.toShortDateTime(weight.recordedAt)
    if (!TextUtils.isEmpty(dateStr)) {
      binding.actionPanel.weightDateText.text = getString(R.string.last_updated_format, dateStr)
      binding.actionPanel.weightDateText.visibility = View.VISIBLE
    }

    viewModel.getWeight().value = weight.weight

    // Metric text keeps one decimal, and standard text is rounded to a whole number, so 72.46
    // shows as 72.5 in metric units and 72 in standard units.
    if (usesMetricUnits) {
      val weightInput = String.format(UserProfile.defaultLocale, "%.1f %s", weight.weight, getString(R.string.weight_unit_metric))
      binding.actionPanel.weightInput.setText(weightInput)
    } else {
      val weightRounded = weight.weight.roundToInt()
      val weightInput = String.format(UserProfile.defaultLocale, "%d %s", weightRounded, getString(R.string.weight_unit_standard))
      binding.actionPanel.weightInput.setText(weightInput)
    }
  }

  /**
   * Every field's dialog is built once here and reused on each click, so a field's title, unit and
   * picker count are fixed when the activity is created.
   */
  private fun setupListeners() {
    setupWeightInput()
    setupBloodPressure()
    setupCholesterol()
    setupBloodSugar()

    // Cancel tells the view model first and then finishes right away with RESULT_CANCELED.
    binding.summaryPanel.cancelButton.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          viewModel.onCancelBtnPressed()
          setResult(RESULT_CANCELED)
          finish()
        }
      }
    )

    // Save only sets the result and asks the view model to save. Finishing waits for the
    // getSaveBtnPressed event observed above.
    binding.summaryPanel.saveButton.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          setResult(RESULT_OK)
          viewModel.onSaveBtnPressed()
        }
      }
    )
    // When Google Fit permissions are already granted, tapping the card offers the sign-out
    // dialog. Otherwise it offers the connect dialog.
    binding.cardView.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          if (GoogleFitRepository.hasFitPermissions(this@HealthMetricsActivity)) {
            SignOutDialogFragment().show(supportFragmentManager, getString(R.string.sign_out_dialog_tag))
          } else {
            AddWeightFragment.ConnectDialogFragment()
              .show(supportFragmentManager, getString(R.string.connect_dialog_tag))
          }
        }
      }
    )
  }

  /**
   * Chooses between a one-picker whole-number dialog and a two-picker dialog that has a decimal
   * digit.
   */
  private fun setupWeightInput() {
    if (usesMetricUnits) {
      setupMetricWeightPicker()
    } else {
      setupStandardWeightPicker()
    }
  }

  /**
   * The second constructor argument is 1 here, and only a left value is ever set on this dialog.
   */
  private fun setupStandardWeightPicker() {
    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.WEIGHT, 1)
    val dialogArgs = Bundle()
    val unit = getString(R.string.weight_unit_standard)
    val dialogTitle = getString(R.string.weight)
    dialogArgs.putString("title", "$dialogTitle ($unit)")
    dialogArgs.putString("unit", unit)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs
    binding.actionPanel.weightInput.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          // The picker starts at 75 when no weight is loaded. Otherwise it starts at the rounded
          // weight, so 162.6 opens at 163.
          var weight = 75
          viewModel.getWeight().value?.let {
            weight = it.roundToInt()
          }
          dialog.show(supportFragmentManager, getString(R.string.weight))
          dialog.setLeftValue(weight)
        }
      }
    )
  }

  /**
   * This weight dialog is built with 2 as its second argument, and its click handler sets both a
   * left value and a right value.
   */
  private fun setupMetricWeightPicker() {
    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.WEIGHT, 2)
    val dialogArgs = Bundle()
    val unitStr = getString(R.string.weight_unit_metric)
    val dialogTitle = getString(R.string.weight)
    dialogArgs.putString("title", "$dialogTitle ($unitStr)")
    dialogArgs.putString("unit", unitStr)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs
    binding.actionPanel.weightInput.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        val weight = viewModel.getWeight().value
        // A missing weight falls back to 30. A loaded 72.46 is formatted as 72.5, which splits
        // into left 72 and right 5.
        val weightNS: String = if (weight != null) {
          String.format(UserProfile.defaultLocale, "%.1f", weight)
        } else {
          String.format(UserProfile.defaultLocale, "%.1f", 30f)
        }
        // Whole part goes to the left picker, the decimal digit to the right one
        val weightSplit = weightNS.split(".")
        // The dialog is shown first and then given its start values, in that order.
        dialog.show(supportFragmentManager, getString(R.string.weight))
        dialog.setLeftValue(weightSplit[0].toInt())
        // The right value is set only when the split produced a second part.
        if (weightSplit.size > 1) {
          dialog.setRightValueRaw(weightSplit[1].toInt())
        }
      }
    })
  }

  private fun setupBloodPressure() {
    setupSystolicInput()
    setupDiastolicInput()
  }

  /**
   * Built without a picker count. Its click handler opens at the current systolic value, or 75
   * when none is loaded.
   */
  private fun setupSystolicInput() {
    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.BLOOD_PRESSURE_SYSTOLIC)
    val dialogArgs = Bundle()
    val title = getString(R.string.systolic)
    dialogArgs.putString("title", title)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs
    binding.headerPanel.systolicInput.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          dialog.show(supportFragmentManager, getString(R.string.systolic))
          dialog.setLeftValue(viewModel.getSystolic().value ?: 75)
        }
      }
    )
  }

  /**
   * Same shape as the systolic input. Its click handler opens at the current diastolic value, or
   * 30 when none is loaded.
   */
  private fun setupDiastolicInput() {
    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.BLOOD_PRESSURE_DIASTOLIC)
    val dialogArgs = Bundle()
    val title = getString(R.string.diastolic)
    dialogArgs.putString("title", title)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs
    binding.headerPanel.diastolicInput.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          dialog.show(supportFragmentManager, getString(R.string.diastolic))
          dialog.setLeftValue(viewModel.getDiastolic().value ?: 30)
        }
      }
    )
  }

  private fun setupBloodSugar() {
    setupBloodSugarInput()
    setupHba1cInput()
  }

  /**
   * Metric units switch the title and unit strings and use 2 as the picker count, one more than in
   * standard units, because metric values carry a decimal digit.
   */
  private fun setupBloodSugarInput() {
    var titleStr = getString(R.string.blood_sugar)
    var unitStr = getString(R.string.unit_standard)
    var pickerCount = 1
    if (usesMetricUnits) {
      titleStr = getString(R.string.blood_sugar_metric)
      unitStr = getString(R.string.unit_metric)
      pickerCount = 2
    }
    binding.footerPanel.firstText.text = titleStr
    binding.footerPanel.secondText.hint = titleStr
    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.BLOOD_SUGAR_TOTAL, pickerCount)
    val dialogArgs = Bundle()
    dialogArgs.putString("title", titleStr)
    dialogArgs.putString("unit", unitStr)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs
    binding.footerPanel.secondText.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          dialog.show(supportFragmentManager, getString(R.string.blood_sugar))
          val bloodSugars = viewModel.getBloodSugar().value
          // The left picker gets the truncated value. When no value is loaded it gets 0 in metric
          // units or 5 in standard units.
          dialog.setLeftValue(bloodSugars?.toInt() ?: if (usesMetricUnits) 0 else 5)

          // In metric units the right picker gets the digits after the last ".", so a stored 5.556
          // that formats to "5.6" gives left 5 and right 6.
          if (usesMetricUnits && bloodSugars != null) {
            val bloodSugarNS = (ViewUtils.formatOneDecimal(number = bloodSugars) ?: "").split(".")
            dialog.setRightValueRaw(if (bloodSugarNS.isNotEmpty()) bloodSugarNS.last().toInt() else 0)
          }
        }
      }
    )
  }

  /**
   * Here the picker count runs the other way from blood sugar. Standard HbA1c uses two pickers for
   * a decimal digit, while metric uses one picker and an empty unit string.
   */
  private fun setupHba1cInput() {
    var titleStr = getString(R.string.hba1c)
    var unitStr = getString(R.string.hba1c_unit)
    var pickerCount = 2
    if (usesMetricUnits) {
      titleStr = getString(R.string.hba1c_metric)
      unitStr = ""
      pickerCount = 1
    }
    binding.footerPanel.fourthText.text = "$titleStr $unitStr"
    binding.footerPanel.sixthText.hint = "$titleStr $unitStr"

    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.BLOOD_SUGAR_HBA1C, pickerCount)
    val dialogArgs = Bundle()
    dialogArgs.putString("title", titleStr)
    dialogArgs.putString("unit", unitStr)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs
    binding.footerPanel.sixthText.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          dialog.show(supportFragmentManager, getString(R.string.hba1c))
          val hba1c = viewModel.getHba1c().value
          // When no value is loaded the left picker gets 0 in metric units or 4 in standard units.
          // Only standard units then add a decimal digit.
          dialog.setLeftValue(hba1c?.toInt() ?: if (usesMetricUnits) 0 else 4)

          if (!usesMetricUnits && hba1c != null) {
            val hba1cNS = (ViewUtils.formatOneDecimal(number = hba1c) ?: "").split(".")
            dialog.setRightValueRaw(if (hba1cNS.isNotEmpty()) hba1cNS.last().toInt() else 0)
          }
        }
      }
    )
  }

  private fun setupCholesterol() {
    setupHdlInput()
    setupLdlInput()
    setupTotalCholesterolInput()
    setupTriglyceridesInput()
  }

  /**
   * This is the template that LDL, total and triglycerides repeat. The label, hint and dialog
   * title all use "title (unit)", with the unit and picker count chosen by the unit setting.
   */
  private fun setupHdlInput() {
    var unitStr = getString(R.string.unit_standard)
    var pickerCount = 1
    if (usesMetricUnits) {
      unitStr = getString(R.string.unit_metric)
      pickerCount = 2
    }
    val titleStr = getString(R.string.hdl_cholesterol)

    binding.detailPanel.hdlLabel.text = "$titleStr ($unitStr)"
    binding.detailPanel.hdlInput.hint = "$titleStr ($unitStr)"
    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.CHOLESTEROL_HDL, pickerCount)
    val dialogArgs = Bundle()
    dialogArgs.putString("title", "$titleStr ($unitStr)")
    dialogArgs.putString("unit", unitStr)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs

    binding.detailPanel.hdlInput.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          dialog.show(supportFragmentManager, getString(R.string.hdl))
          val hdl = viewModel.getHdl().value
          // The default 0 or 15 is used only when no HDL value is loaded. A loaded value is
          // truncated to its integer part.
          dialog.setLeftValue(hdl?.toInt() ?: if (usesMetricUnits) 0 else 15)

          // In metric units a missing value is formatted as 0, and the right picker is set only
          // when the formatted text has a decimal part.
          if (usesMetricUnits) {
            val hdlNS = ViewUtils.formatOneDecimal(number = hdl ?: 0f)?.split(".")
            if (hdlNS!!.size >= 2) {
              dialog.setRightValueRaw(hdlNS[1].toInt())
            }
          }
        }
      }
    )
  }

  private fun setupLdlInput() {
    var unitStr = getString(R.string.unit_standard)
    var pickerCount = 1
    if (usesMetricUnits) {
      unitStr = getString(R.string.unit_metric)
      pickerCount = 2
    }

    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.CHOLESTEROL_LDL, pickerCount)

    val dialogArgs = Bundle()
    val titleStr = getString(R.string.ldl_cholesterol)
    val hintTextStr = "$titleStr ($unitStr)"

    binding.detailPanel.ldlLabel.text = hintTextStr
    binding.detailPanel.ldlInput.hint = hintTextStr

    dialogArgs.putString("title", hintTextStr)
    dialogArgs.putString("unit", unitStr)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs

    binding.detailPanel.ldlInput.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          dialog.show(supportFragmentManager, getString(R.string.ldl))
          val ldl = viewModel.getLdl().value
          // LDL falls back to 0 in metric units or 25 in standard units when no value is loaded.
          dialog.setLeftValue(ldl?.toInt() ?: if (usesMetricUnits) 0 else 25)

          if (usesMetricUnits) {
            val ldlNS = ViewUtils.formatOneDecimal(number = ldl ?: 0f)?.split(".")
            if (ldlNS!!.size >= 2) {
              dialog.setRightValueRaw(ldlNS[1].toInt())
            }
          }
        }
      }
    )
  }

  private fun setupTotalCholesterolInput() {
    var unitStr = getString(R.string.unit_standard)
    var pickerCount = 1
    if (usesMetricUnits) {
      unitStr = getString(R.string.unit_metric)
      pickerCount = 2
    }

    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.CHOLESTEROL_TOTAL, pickerCount)
    val dialogArgs = Bundle()
    val titleStr = getString(R.string.total_cholesterol)
    val hintTextStr = "$titleStr ($unitStr)"
    binding.detailPanel.totalLabel.text = hintTextStr
    binding.detailPanel.totalInput.hint = hintTextStr
    dialogArgs.putString("title", hintTextStr)
    dialogArgs.putString("unit", unitStr)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs
    binding.detailPanel.totalInput.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          dialog.show(supportFragmentManager, getString(R.string.blood_sugar))
          val total = viewModel.getTotalCholesterol().value
          // Total cholesterol uses different fallbacks: 2 in metric units and 85 in standard
          // units.
          dialog.setLeftValue(total?.toInt() ?: if (usesMetricUnits) 2 else 85)

          if (usesMetricUnits) {
            val totalNS = ViewUtils.formatOneDecimal(number = total ?: 0f)?.split(".")
            if (totalNS!!.size >= 2) {
              dialog.setRightValueRaw(totalNS[1].toInt())
            }
          }
        }
      }
    )
  }

  private fun setupTriglyceridesInput() {
    var unitStr = getString(R.string.unit_standard)
    var pickerCount = 1
    if (usesMetricUnits) {
      unitStr = getString(R.string.unit_metric)
      pickerCount = 2
    }

    val dialog =
      NumberPickerDialog(NumberPickerDialog.ItemType.CHOLESTEROL_TRIGLYCERIDES, pickerCount)
    val titleStr = getString(R.string.triglycerides)
    val hintTextStr = "$titleStr ($unitStr)"

    val dialogArgs = Bundle()
    dialogArgs.putString("title", hintTextStr)
    dialogArgs.putString("unit", unitStr)
    dialog.setSpinnerDataListener(this)
    dialog.arguments = dialogArgs

    binding.detailPanel.triglyceridesLabel.text = hintTextStr
    binding.detailPanel.triglyceridesInput.hint = hintTextStr

    binding.detailPanel.triglyceridesInput.setOnClickListener(
      object : ClickListener() {
        override fun doClick(view: View) {
          dialog.show(supportFragmentManager, getString(R.string.triglycerides))
          val triglycerides = viewModel.getTriglycerides().value
          // Triglycerides fall back to 0 in metric units or 40 in standard units when no value is
          // loaded.
          dialog.setLeftValue(triglycerides?.toInt()
            ?: if (usesMetricUnits) 0 else 40)

          if (usesMetricUnits) {
            val triglyceridesNS = ViewUtils.formatOneDecimal(number = triglycerides ?: 0f)?.split(".")
            if (triglyceridesNS!!.size >= 2) {
              dialog.setRightValueRaw(triglyceridesNS[1].toInt())
            }
          }
        }
      }
    )
  }

  /**
   * Called back by every dialog wired here with the chosen text and its item type. Each branch
   * sets the input text and parses the same text into the view model field that the observers also
   * fill.
   */
  override fun onValueSelected(data: String, itemType: NumberPickerDialog.ItemType?) {
    when (itemType) {
      NumberPickerDialog.ItemType.WEIGHT -> {
        // The unit suffix is picked when the value arrives, so it follows the current unit
        // setting.
        var displayText = "$data ${getString(R.string.weight_unit_standard)}"
        if (usesMetricUnits) {
          displayText = "$data ${getString(R.string.weight_unit_metric)}"
        }
        binding.actionPanel.weightInput.setText(displayText)
        viewModel.getWeight().value = data.toFloat()
      }

      NumberPickerDialog.ItemType.BLOOD_PRESSURE_SYSTOLIC -> {
        binding.headerPanel.systolicInput.setText(data)
        // Blood pressure values are parsed with toInt, while the other fields are parsed with
        // toFloat.
        viewModel.getSystolic().value = data.toInt()
      }

      NumberPickerDialog.ItemType.BLOOD_PRESSURE_DIASTOLIC -> {
        binding.headerPanel.diastolicInput.setText(data)
        viewModel.getDiastolic().value = data.toInt()
      }

      NumberPickerDialog.ItemType.CHOLESTEROL_HDL -> {
        binding.detailPanel.hdlInput.setText(data)
        viewModel.getHdl().value = data.toFloat()
      }

      NumberPickerDialog.ItemType.CHOLESTEROL_LDL -> {
        binding.detailPanel.ldlInput.setText(data)
        viewModel.getLdl().value = data.toFloat()
      }

      NumberPickerDialog.ItemType.CHOLESTEROL_TOTAL -> {
        binding.detailPanel.totalInput.setText(data)
        viewModel.getTotalCholesterol().value = data.toFloat()
      }

      NumberPickerDialog.ItemType.CHOLESTEROL_TRIGLYCERIDES -> {
        binding.detailPanel.triglyceridesInput.setText(data)
        viewModel.getTriglycerides().value = data.toFloat()
      }

      // In standard units the display drops any fraction with toInt, but the view model still gets
      // the full float parsed from data.
      NumberPickerDialog.ItemType.BLOOD_SUGAR_TOTAL -> {
        val bloodSugarStr = if (usesMetricUnits) {
          data
        } else {
          data.toInt().toString()
        }
        binding.footerPanel.secondText.setText(bloodSugarStr)
        viewModel.getBloodSugar().value = data.toFloat()
      }

      // In metric units the text shows only the integer part plus the metric unit. In standard
      // units it uses the hba1c_value_format resource.
      NumberPickerDialog.ItemType.BLOOD_SUGAR_HBA1C -> {
        val hba1cStr = if (usesMetricUnits) {
          "${data.toInt()} ${getString(R.string.hba1c_metric_unit)}"
        } else {
          getString(R.string.hba1c_value_format, data)
        }
        binding.footerPanel.sixthText.setText(hba1cStr)
        viewModel.getHba1c().value = data.toFloat()
      }

      else -> Timber.d("Other cases are not handled")
    }
  }

  /**
   * Read from the app preferences on every access and never cached, so each branch in this class
   * sees the setting as it is at that moment.
   */
  private val usesMetricUnits: Boolean
    get() = AppPreferencesActivity.isMetricUnits()

  private fun showProgressDialog() {
    progressDialog = AppUtils.showProgress(this, R.string.saving)
  }

  private fun dismissProgressDialog() {
    // The initialization check covers a false saving flag that arrives before any progress dialog
    // exists. The isShowing check skips dialogs that are already closed.
    if (::progressDialog.isInitialized && progressDialog.isShowing) {
      progressDialog.dismiss()
    }
  }

  companion object
}
