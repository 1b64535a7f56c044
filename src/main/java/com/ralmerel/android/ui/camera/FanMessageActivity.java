/*
 * Shows the event's fan messages in a list, keeps the custom-text field visible only while the
 * custom row is chosen, and on forward passes the chosen message plus all incoming extras to
 * PhotoConfirmActivity.
 */
package com.ralmerel.android.ui.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.server.data.FanMessage;

import java.util.List;

/**
 * Lets the user pick one of the event's fan messages, the first one at start, and goes on to
 * PhotoConfirmActivity with it. The custom row (id <= 0) carries the text the user types.
 */
public class FanMessageActivity extends BasePhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_message);

        List<FanMessage> messages = ((EventInfo) getIntent().getSerializableExtra("event")).getMessages();
        MessageAdapter adapter = new MessageAdapter(this, messages);
        EditText customText = findViewById(R.id.edit_text_custom_message);
        // Run once at start and after every selection so the field's visibility follows the chosen
        // row.
        Runnable showCustomText = () -> customText.setVisibility(adapter.getSelected().getId() <= 0 ? View.VISIBLE : View.GONE);
        adapter.setItemSelectedListener(message -> {
            // FanMessage does not override equals, so indexOf finds the very object the adapter
            // handed back.
            adapter.setSelected(messages.indexOf(message));
            showCustomText.run();
        });
        showCustomText.run();

        RecyclerView recyclerView = findViewById(R.id.list_messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.button_forward).setOnClickListener(v -> {
            if (adapter.getSelected().getId() <= 0) {
                // An empty custom text stops here with a toast.
                if (customText.getText().length() == 0) {
                    Toast.makeText(this, R.string.give_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The typed text is written into the chosen FanMessage itself, so it travels
                // inside the extra.
                adapter.getSelected().setMessage(customText.getText().toString());
            }
            Intent intent = new Intent(this, PhotoConfirmActivity.class);
            // Copies the incoming extras, so the "event" extra carries on to the next screen.
            intent.putExtras(getIntent());
            intent.putExtra(PhotoConfirmActivity.EXTRA_MESSAGE, adapter.getSelected());
            startActivity(intent);
        });
    }
}
