/*
 * Empty view model requested by AddCardDetailsFragment; it holds no state.
 */
package com.evdabex.telekardia.ui.payment;

import androidx.lifecycle.ViewModel;

public class AddCardDetailsViewModel extends ViewModel {

}
