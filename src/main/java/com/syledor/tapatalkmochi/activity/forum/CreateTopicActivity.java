/*
 * Builds a new_topic call from the form and sends it through a ForumEngine whose answers come back
 * to callBack on the UI thread. onCreate fills the prefix spinner from the parallel "prefix_names"
 * and "prefix_values" extras, or hides the spinner when no values came. send reads the fields at
 * click time. callBack either closes with RESULT_OK or toasts the server's text and leaves the
 * form open for another try. Network failures arrive instead in updateUI as code 13.
 */
package com.syledor.tapatalkmochi.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.adapter.forum.ForumActivityStatus;
import com.syledor.tapatalkmochi.adapter.forum.ForumEngine;
import com.syledor.tapatalkmochi.bean.ForumStatus;
import com.syledor.tapatalkmochi.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A new topic in the forum "forumid": subject, text with the chosen signature, and the prefix
 * (preset from "prefix_position") when the forum has prefixes. Ends with RESULT_OK once the
 * server has stored it; a refusal shows the server's text.
 */
public class CreateTopicActivity extends Activity implements ForumActivityStatus, ForumEngine.CallBack {
	private ForumEngine engine;
	private String[] prefixValues;
	private Spinner prefix;
	private EditText subject;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createtopic);
		engine = new ForumEngine(this, (ForumStatus) getIntent().getSerializableExtra("forumStatus"), this);
		prefix = (Spinner) findViewById(R.id.prefix);
		subject = (EditText) findViewById(R.id.subject);
		content = (EditText) findViewById(R.id.content);
		// A null array means the forum has no prefixes, and send tests the same field, so a hidden
		// spinner is never read.
		prefixValues = getIntent().getStringArrayExtra("prefix_values");
		if (prefixValues != null) {
			ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					getIntent().getStringArrayExtra("prefix_names"));
			names.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			prefix.setAdapter(names);
			// Names and values must line up index by index, because send looks up the value at the
			// spinner's position.
			prefix.setSelection(getIntent().getIntExtra("prefix_position", 0));
		} else {
			prefix.setVisibility(View.GONE);
		}
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String text = content.getText().toString();
		// The signature follows a blank line, and a null or empty one adds nothing; e.g. "Hi" with
		// "-- me" becomes "Hi\n\n-- me".
		String signature = TapPreferenceActivity.getSingature(this, 1);
		if (signature != null && signature.length() > 0) {
			text = text + "\n\n" + signature;
		}
		// The parameter order is forum id, subject bytes, text bytes, then the optional prefix
		// value; subject and text go as UTF-8 bytes.
		ArrayList para = new ArrayList();
		para.add(getIntent().getStringExtra("forumid"));
		para.add(subject.getText().toString().getBytes(StandardCharsets.UTF_8));
		para.add(text.getBytes(StandardCharsets.UTF_8));
		// A value equal to the no_prefix string means none was chosen, so the fourth parameter is
		// left out.
		if (prefixValues != null && !prefixValues[prefix.getSelectedItemPosition()].equals(getString(R.string.no_prefix))) {
			para.add(prefixValues[prefix.getSelectedItemPosition()]);
		}
		engine.call("new_topic", para);
	}

	public void callBack(List result) {
		// Index 1 holds the decoded answer map, and index 0 holds the method name.
		HashMap map = (HashMap) result.get(1);
		if (Boolean.TRUE.equals(map.get("result"))) {
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, Util.text(map.get("result_text")), Toast.LENGTH_LONG).show();
		}
	}

	public void updateUI(int what, Object data) {
		if (what == 13) {
			Util.showError(this, data);
		}
	}
}
