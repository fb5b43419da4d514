/*
 * onCreate loads the plan labels and ids from PlansDao into dataList, which backs both the list
 * adapter and the click handler, so a row's position picks the same bean. A click hands that bean
 * to buyPlan. buyPlan finds the store product id by scanning the full plans query and passes it to
 * StoreBilling. The boolean it gets back decides between finishing with a result and showing
 * tvMessage, which only showMessage makes visible.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billing.StoreBilling;
import com.valsabex.tst.R;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.database.PlansDao;
import com.valsabex.tst.model.KCPlansBean;

import java.util.ArrayList;

/**
 * Lists the active plans and buys the chosen one through the app store's billing, by the plan's
 * android_identifier. A paid purchase sets the "isPremiumUser" preference and returns RESULT_OK
 * with status "done"; an unpaid one shows a message and the screen stays.
 */
public class UpgradeActivity extends Activity {

	PlansDao plansDao;
	ListView lvPlans;
	TextView tvMessage;

	/**
	 * Filled once in onCreate. The adapter gets a separate array from toArray, so row positions
	 * match this list only while it is left unchanged.
	 */
	private ArrayList<LabelValueBean> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
		TextView navText = (TextView) findViewById(R.id.navText);
		navText.setTextColor(AppProperties.brandNavTextColor(this));

		plansDao = new PlansDao(getApplicationContext());
		lvPlans = (ListView) findViewById(R.id.lv_plans);
		tvMessage = (TextView) findViewById(R.id.tv_upgrade_message);

		// Plans come from the last sync; only the active ones are offered.
		dataList = plansDao.getDataLVB(PlansDao.QUERY_GET_ALL_LABEL_VALUE);
		// The adapter is still set below, so an empty result shows this message over an empty
		// list.
		if (dataList.isEmpty()) {
			showMessage("No plans are available right now. Please connect to the internet and try again later.");
		}

		// simple_list_item_1 shows each bean as its toString returns it.
		ArrayAdapter<Object> plansAdapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_list_item_1, dataList.toArray());
		lvPlans.setAdapter(plansAdapter);
		lvPlans.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes dataList directly, which holds because the adapter was built
				// from the same list in the same order.
				buyPlan(dataList.get(position));
			}
		});
	}

	void buyPlan(LabelValueBean plan) {
		// The bean's value is compared with each plan's _id; a value that matches no plan gives
		// null here.
		String productId = getAndroidIdentifier(plan.getValue());
		if (StoreBilling.purchase(productId)) {
			// Kept across logout by HomeActivity; canSaveAndEmail reads it.
			AppSharedPreference.putBoolean(getApplicationContext(), "isPremiumUser", true);

			// HomeActivity reads "status" on RESULT_OK and then syncs.
			Bundle conData = new Bundle();
			conData.putString("status", "done");
			Intent intent = new Intent();
			intent.putExtras(conData);
			setResult(RESULT_OK, intent);
			// setResult comes before finish so the result is delivered with the closing activity.
			finish();
		} else {
			// The activity stays open, so the user can pick another plan or the same one again.
			showMessage("The payment for " + plan.getLabel() + " was not completed. Your plan has not been upgraded.");
		}
	}

	// The store product id of the plan with this id, or null when there is none.
	private String getAndroidIdentifier(String planId) {
		// Reads every plan, not only the listed ones, on each purchase, and the first plan with a
		// matching id wins.
		ArrayList<KCPlansBean> plans = plansDao.getData(PlansDao.QUERY_GET_ALL);
		for (int i = 0; i < plans.size(); i++) {
			// The null check skips rows without an _id, and equals is called on the stored id, so
			// a null planId matches nothing.
			if (plans.get(i).getId() != null && plans.get(i).getId().equals(planId)) {
				return plans.get(i).getAndroidIdentifier();
			}
		}
		return null;
	}

	/**
	 * Serves both the empty-plans text and the failed-payment text; a later call replaces the
	 * earlier text.
	 */
	private void showMessage(String msg) {
		tvMessage.setText(msg);
		tvMessage.setVisibility(View.VISIBLE);
	}
}
