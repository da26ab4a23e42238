/*
 * Shows the purchase summary held by the layout's FragmentCompra, and on the pay button charges
 * that fragment's price through Billing and finishes with the result.
 */
package es.garbero.android.meparking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import billing.Billing;

/**
 * Purchase summary and payment. The result is RESULT_OK with "pay_id" when paid, else
 * RESULT_CANCELED.
 */
public class CompraActivity extends ActionBarActivity {

	FragmentCompra frgCompra = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_compra);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		frgCompra = (FragmentCompra) getSupportFragmentManager().findFragmentById(R.id.FrgCompra);
	}

	public void buttonPagar(View v) {
		// A null pay id counts as not paid, so the result is RESULT_CANCELED with no extras.
		String payId = Billing.charge(frgCompra.getPrecio());
		if (payId != null) {
			Intent i = new Intent();
			i.putExtra("pay_id", payId);
			setResult(RESULT_OK, i);
		} else
			setResult(RESULT_CANCELED);
		finish();
	}
}
