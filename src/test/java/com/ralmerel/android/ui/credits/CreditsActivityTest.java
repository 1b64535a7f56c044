/*
 * Robolectric test of the credits screen on a 360×640 dp configuration, driven through the
 * signed-in test user on the fake server from TestSupport. It gives that user a balance and thirty
 * extra transactions, then checks the balance and pending texts, the first page of 25 rows and the
 * content of the first two rows. It then removes the user's transactions so that scrolling to the
 * end fails with a toast. After putting them back, it scrolls away and back to the end and expects
 * the next page, for 32 rows in all.
 */
package com.ralmerel.android.ui.credits;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerel.android.R;
import com.ralmerel.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CreditsActivityTest {

    @Test
    public void showsBalanceAndTransactionsAndLoadsTheNextPageOnScrollAgainAfterAFailure() {
        TestSupport.signIn();
        JsonObject user = TestSupport.server().user(TestSupport.USER_TOKEN);
        user.addProperty("credits", 12345);
        JsonArray transactions = user.getAsJsonArray("transactions");
        for (int i = 0; i < 30; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("transactionId", "X" + i);
            // Each added transaction is dated 100 + i hours in the past, so i = 0 is 100 hours old
            // and i = 29 is 129 hours old, making later entries older.
            t.addProperty("date", System.currentTimeMillis() - (100 + i) * 3600_000L);
            t.addProperty("amount", 1);
            t.addProperty("status", "PAID");
            transactions.add(t);
        }
        View screen = Robolectric.setupActivity(CreditsActivity.class).getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.list_view);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("12,345 CR", text(screen, R.id.text_balance));
        assertEquals("20 CR", text(screen, R.id.text_pending_amount));

        // Without an explicit measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row's date is compared with the transaction at index 1 of the user's array,
        // formatted as yyyy.MM.dd. in the default locale.
        Date date = new Date(transactions.get(1).getAsJsonObject().get("date").getAsLong());
        assertEquals("Event selfie", text(first, R.id.text_header));
        assertEquals("EAGLES - SHARKS", text(first, R.id.text_event_name));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd.").format(date), text(first, R.id.text_datetime));
        assertEquals("3 CR", text(first, R.id.text_price));
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Other", text(second, R.id.text_header));
        assertEquals(View.GONE, second.findViewById(R.id.text_event_name).getVisibility());

        // With the array gone from the user, the page load started by the next scroll is expected
        // to fail, and the toast awaited below is the sign of that failure.
        user.remove("transactions");
        list.scrollToPosition(24);
        list.layout(0, 0, 720, 1280);
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        user.add("transactions", transactions);
        // Scrolling back to the top and then to position 24 again makes a fresh scroll to the end,
        // which is what should retry the failed page load.
        list.scrollToPosition(0);
        list.layout(0, 0, 720, 1280);
        list.scrollToPosition(24);
        list.layout(0, 0, 720, 1280);
        // 32 rows means the retried page added 7 rows to the first 25.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 32);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
