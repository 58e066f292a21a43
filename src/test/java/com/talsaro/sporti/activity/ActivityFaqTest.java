/*
 * The FAQ screen is tested against backend data seeded in setUp: two sorts, three questions (two
 * of them hot, one with an answer) and one contact. The screen is opened through the help deep
 * link, and setUp waits for the first list of five rows. The tests cover the answer popup with its
 * sort tabs and votes, the feedback form with its chosen type and the server's refusal of blank
 * text, and late list answers not replacing the feedback form. Popups are read from private fields
 * through ReflectionHelpers.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.popup.PopupHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.FaqAdapter;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.AppCalls;
import backend.Store;

/** J38: the FAQ from the server (hot questions, contacts, all questions by sort), votes and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFaqTest {
    private Map<String, Object> user;
    /**
     * The Cash sort row, whose id the feedback test expects on the stored feedback.
     */
    private Map<String, Object> cash;
    /**
     * The one hot question with an answer; its id keys the votes checked below.
     */
    private Map<String, Object> withdraw;
    private ActivityFaq faq;
    private RecyclerView list;

    @Before
    public void setUp() {
        user = DeviceUser.logIn();
        ToastUtils.cancelToast();
        // Only the FAQ tables are emptied, so each test starts with exactly the rows seeded below.
        for (String t : new String[]{"faq_sorts", "faq_questions", "faq_contacts"}) Store.table(t).clear();
        Object steps = Store.insert("faq_sorts", Store.row("sort_name", "Steps")).get("id");
        cash = Store.insert("faq_sorts", Store.row("sort_name", "Cash"));
        Store.insert("faq_questions", Store.row("sort_id", steps, "hot", 1, "question", "No steps?"));
        Store.insert("faq_questions", Store.row("sort_id", cash.get("id"), "hot", 0, "question", "Fees?"));
        withdraw = Store.insert("faq_questions", Store.row("sort_id", cash.get("id"), "hot", 1,
                "question", "How to withdraw?", "answer", "From the wallet"));
        // A contact named Facebook, expected to show the Facebook icon.
        Store.insert("faq_contacts", Store.row("name", "Facebook", "contact_name", "FB", "info", "fb.example/sport"));

        // the /help link (pushes, messages) opens the FAQ
        DeepLinkRouter.open(RuntimeEnvironment.getApplication(), DeepLinkData.parse("yodo://com.talsaro.sporti/help"));
        // Built from the intent the deep link started, as a push or message would open it.
        faq = Robolectric.buildActivity(ActivityFaq.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().get();
        list = faq.findViewById(R.id.feq_recycler);
        // title, two hot questions, contacts title, one contact
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
    }

    /**
     * Finds a TextView by id inside a popup or a row; the cast comes from the generic
     * findViewById.
     */
    private TextView text(View popup, int id) {
        return popup.findViewById(id);
    }

    @Test
    public void answerOpensItsSortAndVotesAreKeptPerQuestion() {
        // Row 4 is the single contact, after the title, two hot questions and the contacts title.
        ImageView contactIcon = row(list, 4).findViewById(R.id.item_icon);
        assertEquals(R.mipmap.faq_facebook, shadowOf(contactIcon.getDrawable()).getCreatedFromResId());
        // Row 2 is the second hot question, in the order the rows were inserted.
        assertEquals("How to withdraw?", text(row(list, 2), R.id.item_title).getText().toString());
        row(list, 2).findViewById(R.id.item_feq_item_bg).performClick();
        // The answer popup sits in the activity's private popupWindow field.
        View popup = ReflectionHelpers.<PopupHelper>getField(faq, "popupWindow").getPopupWindow().getContentView();
        assertEquals("From the wallet", text(popup, R.id.text_info).getText().toString());

        // all questions arrive: the tab of the question's sort is selected and lists that sort
        TabLayout tabs = faq.findViewById(R.id.feq_tabLayout);
        idleUntil(() -> tabs.getTabCount() == 2);
        // Position 1 is the Cash tab, the sort of the question opened.
        assertEquals(1, tabs.getSelectedTabPosition());
        // The Cash list starts with its other question, even though it is not hot.
        assertEquals("Fees?", text(row(list, 0), R.id.item_title).getText().toString());

        text(popup, R.id.helpful).performClick();
        // A helpful vote creates one stored vote row for the question.
        idleUntil(() -> Store.find("faq_votes", "question_id", withdraw.get("id")) != null);
        text(popup, R.id.helpful_no).performClick();
        Map<String, Object> vote = Store.find("faq_votes", "question_id", withdraw.get("id"));
        // The wait reads the same map Store.find returned, so it relies on the vote change
        // updating that row in place.
        idleUntil(() -> Long.valueOf(0).equals(vote.get("helpful")));
        // Changing the vote keeps a single row for the user instead of adding a second one.
        assertEquals(1, Store.select("faq_votes", "user_id", user.get("id")).size());
        assertEquals(3, text(popup, R.id.helpful_no).getCompoundDrawables()[1].getLevel());
    }

    @Test
    public void feedbackGoesWithTheChosenTypeAndBlankTextIsRefused() {
        faq.findViewById(R.id.feq_feedback).performClick();
        // After the feedback click the list's first row is the form.
        View form = row(list, 0);
        ((EditText) form.findViewById(R.id.contact)).setText("ann@example.com");
        ((EditText) form.findViewById(R.id.withdraw_exception_edit)).setText("   ");
        form.findViewById(R.id.tv_problem).performClick();
        FaqAdapter adapter = (FaqAdapter) list.getAdapter();
        View types = ReflectionHelpers.<PopupHelper>getField(adapter, "popup").getPopupWindow().getContentView();
        RecyclerView typeList = types.findViewById(R.id.rv_feedback_type);
        // One feedback type for each of the two sorts.
        assertEquals(2, typeList.getAdapter().getItemCount());
        // Picking row 1 chooses Cash, shown back on the form's type field.
        row(typeList, 1).performClick();
        assertEquals("Cash", text(form, R.id.tv_problem).getText().toString());

        // only blanks: the app lets it through, the server refuses and the app says why
        form.findViewById(R.id.withdraw_exception_submit).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the app's prefix string with the server's error text.
        assertEquals(faq.getString(R.string.string_700) + "bad parameter: desc", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.withdraw_exception_edit)).setText("Reward missing");
        form.findViewById(R.id.withdraw_exception_submit).performClick();
        idleUntil(() -> list.getAdapter().getItemViewType(0) == 5); // the thank-you page
        Map<String, Object> sent = Store.find("feedbacks", "desc", "Reward missing");
        // The stored feedback carries the chosen type's sort id and the entered contact.
        assertEquals(cash.get("id"), sent.get("sort_id"));
        assertEquals("ann@example.com", sent.get("contacts"));

        // Returning from the thank-you page brings the five-row FAQ list back.
        row(list, 0).findViewById(R.id.textViewReturn).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(faq.findViewById(R.id.feq_feedback).isShown());
    }

    @Test
    public void listsArrivingAfterTheUserWentToFeedbackLeaveTheForm() {
        row(list, 2).findViewById(R.id.item_feq_item_bg).performClick(); // asks for all questions
        faq.onBackPressed(); // back to the FAQ list, asked for again
        faq.findViewById(R.id.feq_feedback).performClick();
        // Waits until both list requests have answered, so their late results are what gets
        // tested.
        idleUntil("both lists answered", AppCalls::callsAnswered);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemViewType(0)); // still the feedback form
    }
}
