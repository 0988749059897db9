package com.melsavex.melsavex.kidsdealer;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

//PinEnterView
//  asks for the PIN before settings open or the app is left; the caller reads DataControll.I.PINRight
public class PinEnterView extends ActionBarActivity
{
	public PinEnterView thisPointer;

	private View.OnClickListener mCorkyListener = new View.OnClickListener() //OK button listener
	{
		public void onClick(View v)
		{
			CheckPin();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTitle("Enter PIN");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_enter_view);
		thisPointer = this;
		// Backing out of this page must never count as the right PIN.
		DataControll.I.PINRight = false;

		Button button = (Button) findViewById(R.id.PinOkButton);
		button.setOnClickListener(mCorkyListener);

		((EditText) findViewById(R.id.PinEdit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter or IME Done checks the PIN like the OK button
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
					CheckPin();
				return false;
			}
		});
	}

	private void CheckPin()
	{
		EditText input = (EditText) findViewById(R.id.PinEdit);
		if (input.getText().toString().equals(DataControll.I.PIN))
		{
			DataControll.I.PINRight = true; //the caller goes on
			thisPointer.finish();
		}
		else
		{
			Toast.makeText(thisPointer, "Wrong PIN", Toast.LENGTH_SHORT).show();
			input.setText("");
		}
	}
}
