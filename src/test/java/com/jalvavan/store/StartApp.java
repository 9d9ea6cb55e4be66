package com.jalvavan.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavan.store.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not part of the test suite): starts the stub server and launches
 * LoginActivity under Robolectric, the app's host, then prints what the first screen shows.
 */
public class StartApp extends StoreTestBase {

	@Test
	public void start() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		System.out.println("== " + login.getClass().getSimpleName() + " ==");
		print(login.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "choice"
					: view instanceof Button ? "button" : "text";
			String shown = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
			boolean checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
			System.out.println(kind + ": " + shown + (checked ? " [checked]" : ""));
		}
	}
}
