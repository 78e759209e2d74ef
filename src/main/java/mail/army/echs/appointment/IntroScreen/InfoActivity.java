/*
 * Steps through four string resources in one TextView. The field page holds the current index, and
 * showPage sets it and updates both texts. The next button advances one page at a time until the
 * last page, where it finishes the activity instead. The back arrow finishes the activity from any
 * page.
 */
package mail.army.echs.appointment.IntroScreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import mail.army.echs.appointment.R;

/**
 * Help pages: how to find a doctor, book, see the history and rate, one page at a time.
 */
public class InfoActivity extends AppCompatActivity {
    private final int[] pages = {R.string.help_find_doctor, R.string.help_book, R.string.help_history, R.string.help_rate};
    private int page;
    private TextView textViewPage, textViewNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        textViewPage = findViewById(R.id.textview_page);
        textViewNext = findViewById(R.id.textview_next);
        findViewById(R.id.relative_backarrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        textViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With four pages the last index is 3, so a tap on that page closes the screen
                // instead of calling showPage(4), which would index past the array.
                if (page == pages.length - 1) {
                    finish();
                } else {
                    showPage(page + 1);
                }
            }
        });
        showPage(0);
    }

    private void showPage(int page) {
        this.page = page;
        textViewPage.setText(pages[page]);
        // Only the last page labels the button as done; every earlier page shows the next label.
        textViewNext.setText(page == pages.length - 1 ? R.string.done : R.string.help_next);
    }
}
