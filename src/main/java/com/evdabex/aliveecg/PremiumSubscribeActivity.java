/*
 * Runs a premium subscription purchase screen. On first creation, and whenever the saved state
 * lacks either the client token or the product list, ProductLoadTask fetches a payment client
 * token and the active products in the background. onProductsLoaded then fills up to two product
 * rows through bindProducts and adds a card fragment built from that token. When the card fragment
 * reports a nonce, finishPurchase posts the nonce and the selected product ID to the purchase
 * endpoint. On success it applies the returned profile, sets RESULT_OK, shows a success dialog and
 * logs an analytics event; on failure it shows a network error dialog. Token, products and
 * selection are saved as strings and rebuilt with JsonParser2, so a recreated activity skips the
 * fetch.
 */
package com.evdabex.aliveecg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdabex.aliveecg.payments.FragDefaultCardFragment;
import com.evdabex.data.models.SubscriptionProduct;
import com.evdabex.sync.ServerUrls;
import com.braintreepayments.api.PaymentMethodNonce;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;

import app.webapp.WebAppService;

import app.dialog.AlertDialogFragment;

import okhttp3.Call;

import styles.AlertIconStyle;

import json.JsonNavigator;
import json.JsonParser2;
import json.JsonWriter;

import logging.Logger2;

import app.util2.ClickListener;
import app.util2.MainThreadCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.HttpException;

public class PremiumSubscribeActivity extends BaseActivity implements FragDefaultCardFragment.NonceListener {
	/**
	 * Payment client token from the server; addCardFragment reads it, so it must be set before
	 * that call.
	 */
	private String	           clientToken;
	/**
	 * Every active product fetched, though bindProducts shows at most the first two.
	 */
	private List<SubscriptionProduct> products;
	private View firstProductView;
	private View secondProductView;

	/**
	 * Product whose ID is sent by finishPurchase; bindProducts sets it and the row click listeners
	 * change it.
	 */
	private SubscriptionProduct  selectedProduct;
	/**
	 * Non-null only while a fetch is pending; onPause cancels it and onProductsLoaded clears it.
	 */
	private AsyncTask<Void, Void, Void> loadTask;
	private View                        progressView;

	private void setProgressVisible(boolean visible) {
		AppUtils.showView(progressView, visible);
	}

	/**
	 * Every button and the back key close the activity; the caller sees RESULT_OK because
	 * onSuccess calls setResult before showing this dialog.
	 */
	private void showPurchaseSuccessDialog() {
		final AlertDialogFragment dialog = new AlertDialogFragment(PremiumSubscribeActivity.this,
				AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.CHECKMARK,
				getString(StringResources.purchaseSuccessTitle),
				getString(StringResources.purchaseSuccessMessage),
				Gravity.CENTER, DrawableResources.purchaseSuccessIcon,
				ColorResources.dialogAccent, getString(StringResources.purchaseSuccessButton), "", "", new AlertDialogFragment.AlertDialogListener() {
			@Override
			public void onNeutral(View view) {finish();}
			@Override
			public void onPositive(View view) {finish();}

			@Override
			public void onNegative(View view) {finish();}

			@Override
			public void onBackPressed() {finish();}
		});
		dialog.show(getSupportFragmentManager(), "Success Confirm");
	}

	/**
	 * Adds a new card fragment using the current clientToken. It is called from the restore path
	 * in onCreate and after a successful fetch.
	 */
	private void addCardFragment() {
		Logger2.debug("addCardFragment");

		FragDefaultCardFragment cardFragment = FragDefaultCardFragment.newInstance(clientToken, null);
		getSupportFragmentManager().beginTransaction()
								   .add(ResourceIds.cardFragmentContainer, cardFragment)
								   .commit();
	}

	@Override
	public void onNonceSelected(FragDefaultCardFragment fragment, PaymentMethodNonce nonce) {
		finishPurchase(nonce);
	}

	/**
	 * Requires selectedProduct to be non-null, which bindProducts ensures. The body carries two
	 * named strings: the nonce's string and the selected product ID.
	 */
	private void finishPurchase(PaymentMethodNonce nonce) {
		final String body = new JsonWriter().writeNamedString("paymentNonce", nonce.getString())
											.writeNamedString("productID", selectedProduct.getProductID())
											.toString();
		Logger2.debug("finishPurchaseFlow() .purchase productID: " + selectedProduct.getProductID());
		setProgressVisible(true);

		final Request request = new Request.Builder().url(ServerUrls.getKardiaV1Url() + "/premium_purchase")
												.addHeader("Authorization", "RestController.autoAuthtoken")
												.post(RequestBody.create(MediaType.parse("application/json"), body))
												.build();
		WebAppService.getInstance()
				  .httpClient()
				  .newCall(request)
				  .enqueue(new MainThreadCallback() {
					  @Override
					  public void onError(Call call, IOException e, String errorBody) {
						  Logger2.error(e, "finishPurchaseFlow() failed: ");

						  setLoadingVisible(true);
						  // With a null listener, the dialog's positive button runs no action.
						  showRetryModal(null);
					  }

					  @Override
					  public void onSuccess(Call call, Response response, String responseBody) throws IOException {
						  app().applyUserProfile(responseBody, true, true);
						  setLoadingVisible(true);
						  setResult(RESULT_OK);
						  showPurchaseSuccessDialog();

						  Map<String, Object> args = new HashMap<>();
						  args.put("Product ID", selectedProduct.getProductID());
						  // The analytics event is sent after the dialog is shown and carries only
						  // the product ID.
						  AnalyticsTracker.sendEvent("Premium Purchase", args);
					  }
				  });
	}

	/**
	 * Any card fragment error closes the activity; no result is set here.
	 */
	@Override
	public void onError(FragDefaultCardFragment fragment, Exception e) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds2.activityPremiumSubscribe);
		ViewGroup rootView = (ViewGroup) findViewById(ResourceIds.rootLayout);
		handleEdgeToEdgeContent(rootView);

		findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View v) {
				PremiumSubscribeActivity.this.finish();
			}
		});
		((TextView)findViewById(ResourceIds.headerText)).setText(getString(StringResources.subscribeHeader, AppUtils.getAppName()));

		progressView = findViewById(ResourceIds.progressContainer);

		firstProductView = findViewById(ResourceIds.firstProduct);
		secondProductView = findViewById(ResourceIds.secondProduct);

		// Restore path. Each saved product string is parsed back into a SubscriptionProduct, and
		// the saved selection is parsed separately.
		if (savedInstanceState != null) {
			clientToken = savedInstanceState.getString("client token", null);
			if (clientToken != null) {
				addCardFragment();
			}
			final ArrayList<String> productStrings = savedInstanceState.getStringArrayList("products");
			// onSaveInstanceState always writes this list, possibly empty, so an empty list leaves
			// products null and triggers a fresh fetch below.
			if (productStrings != null && productStrings.size() > 0) {
				products = new ArrayList<SubscriptionProduct>();
				for (String p : productStrings) {
					final JsonParser2 parser = new JsonParser2(p);
					final SubscriptionProduct product = new SubscriptionProduct();
					product.readObject(parser);
					products.add(product);
				}

				final JsonParser2 selected = new JsonParser2(savedInstanceState.getString("selected product"));
				selectedProduct = new SubscriptionProduct();
				selectedProduct.readObject(selected);

				// Passing the restored selection lets bindProducts re-check whichever of the two
				// rows it matches.
				bindProducts(products, selectedProduct);
			}
			setLoadingVisible(false);
		}

		// A fetch is needed if either piece is missing, which includes every first creation
		// (savedInstanceState null).
		if (products == null || clientToken == null) {
			setProgressVisible(false);
			loadTask = new ProductLoadTask(this);
			loadTask.execute();
		}
	}

	/**
	 * The toolbar home button behaves like the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void finishOnClick(View v) {
		finish();
	}

	/**
	 * Only the positive button acts, and only when a listener is given; neutral, negative and back
	 * do nothing here.
	 */
	private void showRetryModal(final View.OnClickListener retryClickListener) {
		final AlertDialogFragment dialog = new AlertDialogFragment(PremiumSubscribeActivity.this,
				AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.NETWORK_ERROR,
				getString(StringResources.networkErrorTitle), getString(StringResources.networkErrorMessage),
				Gravity.CENTER, AlertIconStyle.NETWORK,
				ColorResources.dialogAccent, getString(StringResources.networkErrorButton), "", "", new AlertDialogFragment.AlertDialogListener() {
			@Override
			public void onNeutral(View view) {
			}
			@Override
			public void onPositive(View view) {
				if (retryClickListener != null)
					retryClickListener.onClick(view);
			}

			@Override
			public void onNegative(View view) {
			}

			@Override
			public void onBackPressed() {
			}
		});
		dialog.show(getSupportFragmentManager(), "MODAL");
	}

	/**
	 * Fills the two fixed product rows from the list's first two entries and picks a selection.
	 * Each row's click handler makes it the selection, shows its check mark and activates it,
	 * while clearing both on the other row.
	 */
	private void bindProducts(final List<SubscriptionProduct> products, SubscriptionProduct initialSelection) {
		final List<SubscriptionProduct> shownProducts = products;
		this.products = products;

		// With an empty list, the whole products container is hidden.
		if (shownProducts.size() >= 1) {
			final SubscriptionProduct product1 = shownProducts.get(0);

			TextView title = (TextView) firstProductView.findViewById(ResourceIds.firstProductTitle);
			title.setText(product1.getProductTitle());

			if (AppUtils.isBlank(product1.getProductSubtitle())) {
				firstProductView.findViewById(ResourceIds.firstProductSubtitle).setVisibility(View.GONE);
			} else {
				TextView price = (TextView) firstProductView.findViewById(ResourceIds.firstProductSubtitle);
				price.setText(product1.getProductSubtitle());
			}
			firstProductView.setOnClickListener(new ClickListener() {
				@Override
				public void doClick(View v) {
					selectedProduct = product1;
					firstProductView.findViewById(ResourceIds.firstProductCheck).setVisibility(View.VISIBLE);
					firstProductView.setActivated(true);

					secondProductView.setActivated(false);
					secondProductView.findViewById(ResourceIds.secondProductCheck).setVisibility(View.INVISIBLE);
				}
			});
		} else {
			findViewById(ResourceIds.productsContainer).setVisibility(View.GONE);
		}

		// With exactly one product, the second row is hidden.
		if (shownProducts.size() >= 2) {
			final SubscriptionProduct product2 = shownProducts.get(1);

			TextView title = (TextView) secondProductView.findViewById(ResourceIds.secondProductTitle);
			title.setText(product2.getProductTitle());

			if (AppUtils.isBlank(product2.getProductSubtitle())) {
				secondProductView.findViewById(ResourceIds.secondProductSubtitle).setVisibility(View.GONE);
			} else {
				TextView price = (TextView) secondProductView.findViewById(ResourceIds.secondProductSubtitle);
				price.setText(product2.getProductSubtitle());
			}

			secondProductView.setOnClickListener(new ClickListener() {
				@Override
				public void doClick(View v) {
					selectedProduct = product2;
					secondProductView.findViewById(ResourceIds.secondProductCheck).setVisibility(View.VISIBLE);
					secondProductView.setActivated(true);

					firstProductView.setActivated(false);
					firstProductView.findViewById(ResourceIds.firstProductCheck).setVisibility(View.INVISIBLE);
				}
			});
		} else {
			secondProductView.setVisibility(View.GONE);
		}

		// indexOf returns 1 when the selection is the second product, which checks the second row.
		// 0, and -1 for a selection not in the list, both fall back to the first row. For a list
		// [A, B] and selection B, the second row ends up checked and activated.
		if (initialSelection != null && !shownProducts.isEmpty()) {
			selectedProduct = initialSelection;

			if (shownProducts.indexOf(selectedProduct) < 1) {
				selectedProduct = shownProducts.get(0);
				firstProductView.findViewById(ResourceIds.firstProductCheck).setVisibility(View.VISIBLE);
				firstProductView.setActivated(true);

				secondProductView.setActivated(false);
				secondProductView.findViewById(ResourceIds.secondProductCheck).setVisibility(View.INVISIBLE);
			} else {
				selectedProduct = shownProducts.get(1);
				secondProductView.findViewById(ResourceIds.secondProductCheck).setVisibility(View.VISIBLE);
				secondProductView.setActivated(true);

				firstProductView.setActivated(false);
				firstProductView.findViewById(ResourceIds.firstProductCheck).setVisibility(View.INVISIBLE);
			}
		} else {
			// Reached on a fresh fetch (initialSelection null). The first product becomes the
			// selection and its row is activated.
			selectedProduct = shownProducts.get(0);

			firstProductView.setActivated(true);
			secondProductView.findViewById(ResourceIds.secondProductCheck).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		// cancel(false) does not interrupt the background thread, but it makes AsyncTask skip
		// onPostExecute, so the fetched result is dropped.
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		super.onPause();
	}

	/**
	 * Products are stored as their toString output, which the restore path reads back with
	 * JsonParser2. The selection is saved only when one exists.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("client token", clientToken);

		final ArrayList<String> productStrings = new ArrayList<>();
		if (products != null) {
			for (SubscriptionProduct p : products) {
				productStrings.add(p.toString());
			}
		}
		outState.putStringArrayList("products", productStrings);

		if (selectedProduct != null) {
			outState.putString("selected product", selectedProduct.toString());
		}

	}

	/**
	 * Static, holding the activity only weakly, so a pending fetch does not keep a finished
	 * activity alive. Results are left in the fields below for onProductsLoaded to read on the
	 * main thread.
	 */
	private static class ProductLoadTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<PremiumSubscribeActivity> activityRef;

		protected List<SubscriptionProduct> products = new ArrayList<>();
		protected String                    clientToken;

		ProductLoadTask(PremiumSubscribeActivity activity) {
			this.activityRef = new WeakReference<PremiumSubscribeActivity>(activity);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Two blocking calls run in sequence. The token is read from the "client_token" key,
			// and each product array element is re-serialized and parsed into a
			// SubscriptionProduct. An exception leaves whatever was already gathered, and
			// hasTokenAndProducts decides the outcome.
			try {
				// Get client token
				final Response clientTokenCall =
						WebAppService.getInstance()
								  .httpClient()
								  .newCall(AppUtils.toSecureUrl(ServerUrls.getApiV1Builder() + "braintree/client_token"))
								  .execute();

				Logger2.debug("client_token call: %s", clientTokenCall);
				if (clientTokenCall.isSuccessful()) {
					final String tokenJson = clientTokenCall.body().string();
					clientToken = JsonNavigator.parse(tokenJson).getStringValue("client_token");
				}

				// Get Products
				final Response productsCall =
						WebAppService.getInstance()
								  .httpClient()
								  .newCall(AppUtils.toSecureUrl(ServerUrls.getKardiaV1Url() + "/products"))
								  .execute();

				Logger2.debug("products call: %s", productsCall);
				if (productsCall.isSuccessful()) {
					final String productsJson = productsCall.body().string();
					final JSONArray array = new JSONArray(productsJson);

					for (int i = 0; i < array.length(); i++) {
						final SubscriptionProduct product = new SubscriptionProduct();

						product.readObject(new JsonParser2(array.getJSONObject(i).toString()));

						// Inactive products are dropped, so a server list of only inactive
						// products counts as no products.
						if (product.isActive()) {
							products.add(product);
						}
					}
				} else {
					Logger2.debug("NO products: %s", productsCall.message());
				}

				final PremiumSubscribeActivity activity = activityRef.get();

				return null;

			} catch (HttpException e) {
				Logger2.error(e, "Couldn't upload ECG! %s", e.response());
				return null;
			} catch (IOException | JSONException e) {
				Logger2.error(e, "Couldn't get Client Token");
				return null;
			}
		}

		/**
		 * Both are required: a non-blank token and at least one active product.
		 */
		protected boolean hasTokenAndProducts() {
			return !AppUtils.isBlank(clientToken) && !products.isEmpty();
		}

		@Override
		public void onPostExecute(Void result) {
			final PremiumSubscribeActivity activity = activityRef.get();
			if (activity != null) {
				try {
					activity.onProductsLoaded(this);
				} catch (Exception e) {
					Logger2.fatal(e, "Rethrowing exception from result consumer");
					throw new RuntimeException(e);
				}
			} else {
				Logger2.debug("result consumer was gc'd.  Guess nobody cares");
			}
		}
	}

	/**
	 * loadTask is cleared first, so a later onPause does not cancel a finished task. clientToken
	 * is assigned before addCardFragment because that method reads the field.
	 */
	private  void onProductsLoaded(ProductLoadTask task) {
		Logger2.debug("onPostExecute: Got client token %s", task.clientToken != null);
		loadTask = null;
		if (task.isCancelled()) {
			return;
		}

		if (task.hasTokenAndProducts()) {
			bindProducts(task.products, null);
			clientToken = task.clientToken;
			addCardFragment();
		} else {
			Logger2.warn("Could not fetch initial data");
			// The retry dialog gets finishOnClick here, so its button closes the activity instead
			// of fetching again.
			showRetryModal(this::finishOnClick);
		}
	}


	/**
	 * Nonce loading only logs the nonces and updates the progress view; the purchase itself starts
	 * from onNonceSelected.
	 */
	@Override
	public void onNoncesLoaded(FragDefaultCardFragment fragment, List<PaymentMethodNonce> nonces) {
		Logger2.debug("onPaymentMethodsLoaded: Nonces: %s", nonces);
		setLoadingVisible(true);
	}

	private void setLoadingVisible(boolean visible) {
		AppUtils.showLoading(progressView, visible);
	}
}
