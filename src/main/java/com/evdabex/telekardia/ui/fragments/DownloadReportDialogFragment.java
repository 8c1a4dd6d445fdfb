/*
 * Lets the user request a report for the appointment id in the arguments, with optional notes.
 * Submit sends the typed notes and skip sends empty notes. Both swap the content for a loading
 * layout, wait on the view model's report result, show a success or failure snackbar on the parent
 * fragment's root view, and then dismiss. Cancel and close only dismiss.
 */
package com.evdabex.telekardia.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import databinding.DownloadReportBinding;
import app.attrs.StringIds;
import app.attrs.ViewIds;

import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.viewmodel.ViewConsultationViewModel;

public class DownloadReportDialogFragment extends DialogFragment implements View.OnClickListener
{
	//region Vars
	private DownloadReportBinding binding;

	/**
	 * Created in onActivityCreated and scoped to this dialog.
	 */
	private ViewConsultationViewModel viewConsultationViewModel;

	//endregion

	//region Methods
	private void submitReport (final String appointmentId, final String notes)
	{
		viewConsultationViewModel.requestReport(appointmentId, notes);
		// A true result shows the success text with 1 as the last argument, and false shows the
		// failure text with 0. The dialog must have a parent fragment with a view, because the
		// snackbar is anchored to that view's root.
		viewConsultationViewModel.getReportResult().observe(getViewLifecycleOwner(),
				new androidx.lifecycle.Observer<Boolean>()
				{
					@Override
					public void onChanged (Boolean isRequested)
					{
						if (isRequested)
						{
							AppUtils.showSnackbar(requireActivity(),
									getParentFragment().getView().getRootView(), null,
									getString(StringIds.reportRequestSuccess),
									1);
						}
						else
						{
							AppUtils.showSnackbar(requireActivity(),
									getParentFragment().getView().getRootView(), null,
									getString(StringIds.reportRequestFailure),
									0);
						}

						dismiss();
					}
				});
	}
	//endregion

	//region Lifecycle
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Back presses and outside taps cannot close the dialog. Only the buttons and the report
		// result dismiss it.
		setCancelable(false);

		viewConsultationViewModel = new ViewModelProvider(this).get(ViewConsultationViewModel.class);
	}

	@Override
	public void onClick (final View view)
	{
		final String appointmentId = getArguments().getString("appointment_id");
		if (view.getId() == ViewIds.submitButton)
		{
			binding.contentLayout.setVisibility(View.GONE);
			binding.loadingLayout.setVisibility(View.VISIBLE);
			submitReport(appointmentId, binding.reportEditText.getText().toString());
		}
		if (view.getId() == ViewIds.skipButton)
		{
			binding.contentLayout.setVisibility(View.GONE);
			binding.loadingLayout.setVisibility(View.VISIBLE);
			// Skipping sends the same request with empty notes.
			submitReport(appointmentId, "");
		}
		if (view.getId() == ViewIds.cancelButton)
		{
			dismiss();
		}
		if (view.getId() == ViewIds.closeButton)
		{
			dismiss();
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = DownloadReportBinding.inflate(inflater, container, false);
		RelativeLayout view = binding.getRoot();

		// Stays disabled until the text watcher sees at least one character.
		binding.submitButton.setEnabled(false);

		binding.skipButton.setOnClickListener(this);
		binding.submitButton.setOnClickListener(this);
		binding.cancelButton.setOnClickListener(this);
		binding.closeButton.setOnClickListener(this);

		binding.reportEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged (Editable s)
			{
				// Any non-empty text enables submit, whitespace included, and clearing the field
				// disables it again.
				if (s.length() > 0)
				{binding.submitButton.setEnabled(true);}
				else
				{binding.submitButton.setEnabled(false);}
			}
		});

		return view;
	}
	//endregion
}
