package com.ralmerel.android.ui.camera;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.server.data.FanMessage;

import java.util.List;

/**
 * Lets the user pick one of the event's fan messages, the first one at start, and goes on to
 * PhotoConfirmActivity with it.
 */
public class FanMessageActivity extends BasePhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_message);

        List<FanMessage> messages = ((EventInfo) getIntent().getSerializableExtra("event")).getMessages();
        MessageAdapter adapter = new MessageAdapter(this, messages);
        adapter.setItemSelectedListener(message -> adapter.setSelected(messages.indexOf(message)));

        RecyclerView recyclerView = findViewById(R.id.list_messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.button_forward).setOnClickListener(v -> {
            Intent intent = new Intent(this, PhotoConfirmActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra(PhotoConfirmActivity.EXTRA_MESSAGE, adapter.getSelected());
            startActivity(intent);
        });
    }
}
