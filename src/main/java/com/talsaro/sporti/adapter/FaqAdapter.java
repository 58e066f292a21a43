/*
 * Shows a support screen as a list of typed rows: spacer rows, question rows, contact rows with a
 * copy button, rows with optional content text, a success row, and one feedback form row. The form
 * row keeps its views in adapter fields. Two text watchers and a type picker keep the submit
 * button in step with the input. The picker is a popup list built from feedbackItems, and choosing
 * an entry sets selectedType. Submitting sends the chosen type, question text and contact text
 * through SupportApi. On success, netCallback reports to the ActionListener; on failure, it shows
 * a toast with the server message.
 */
package com.talsaro.sporti.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.popup.PopupHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.SupportApi;
import com.talsaro.sporti.bean.OptionItem;
import com.talsaro.sporti.bean.QuestionItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FaqAdapter extends BaseMultiItemQuickAdapter<QuestionItem, BaseViewHolder>
{

    public FaqAdapter()
    {
        // Starts with no data; rows are supplied later through the base adapter's data methods.
        super(null);
        // view types and the layouts they use, in matching order
        int[] itemLayouts = new int[]{R.layout.item_me_info_space, R.layout.item_feq_content,
                R.layout.item_faq_contact, R.layout.item_img_title_subtitle_arrow, R.layout.item_faq_feedback,
                R.layout.item_faq_feedback_success};
        // itemTypes[i] is registered with itemLayouts[i], so type 3 gets the first layout and type
        // 5 the last. The loop is bounded by itemTypes.length, so itemLayouts needs at least as
        // many entries.
        int[] itemTypes = new int[]{3, 0, 2, 1, 4, 5};
        for (int i = 0; i < itemTypes.length; i++)
        {
            addItemType(itemTypes[i], itemLayouts[i]);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, QuestionItem questionItem)
    {

        // The row's itemType decides which views get bound. Type 3 needs no binding, and values
        // outside 0–5 fall through with nothing bound.
        switch (questionItem.itemType)
        {
            case 0:
                // An empty title leaves whatever text the layout, or a recycled row, already
                // shows.
                if (!TextUtils.isEmpty(questionItem.title))
                    baseViewHolder.setText(R.id.item_title, questionItem.title);
                baseViewHolder.a(new int[]{R.id.item_feq_item_bg});
                break;
            case 1:
                baseViewHolder.setText(R.id.item_title, questionItem.title);
                // The content view is visible only when extra is non-empty. Its text is set in
                // both branches, so a recycled row never keeps old hidden text.
                if (!TextUtils.isEmpty(questionItem.extra))
                {
                    baseViewHolder.setText(R.id.item_content, questionItem.extra);
                    baseViewHolder.getView(R.id.item_content).setVisibility(View.VISIBLE);
                }
                else
                {
                    baseViewHolder.setText(R.id.item_content, questionItem.extra);
                    baseViewHolder.getView(R.id.item_content).setVisibility(View.GONE);
                }
                baseViewHolder.a(new int[]{R.id.item_feq_item_title_bg});
                break;
            case 2:
                if (!TextUtils.isEmpty(questionItem.title))
                    baseViewHolder.setText(R.id.item_title, questionItem.title);
                // The answer code picks the icon by exact, case-sensitive match against "FB",
                // "ins" or "em". Any other code leaves the icon unchanged.
                if ("FB".equals(questionItem.answer))
                    baseViewHolder.b(R.id.item_icon, R.mipmap.faq_facebook);
                else if ("ins".equals(questionItem.answer))
                    baseViewHolder.b(R.id.item_icon, R.mipmap.faq_ins);
                else if ("em".equals(questionItem.answer))
                    baseViewHolder.b(R.id.item_icon, R.mipmap.faq_youxiang);

                // The handler keeps this row's item so that the copy click copies this row's
                // title.
                baseViewHolder.getView(R.id.item_copy).setOnClickListener(new ClickHandler(questionItem));
                break;
            case 3:
                break;
            case 4:
                bindExceptionView(baseViewHolder, questionItem);
                break;
            case 5:
                baseViewHolder.a(new int[]{R.id.textViewReturn});
                break;
        }
    }

    /**
     * These point at the views of the most recently bound type-4 row and are shared by the click,
     * watcher and popup code. They stay null until bindExceptionView has run.
     */
    private EditText withdrawEdit;
    private TextView submitButton;

    private RelativeLayout typeLayout;
    private EditText contactEdit;
    private TextView problemView;
    private ImageView arrowView;

    /**
     * -1 means no feedback type chosen yet, which isInputValid rejects. A chosen OptionItem.value
     * replaces it.
     */
    private int selectedType = -1;
    /**
     * Called without a null check in onSubmitSuccess, so it must be set before any submission can
     * succeed.
     */
    ActionListener listener;

    public void setListener(ActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * One handler class serves three view ids, told apart by id. The stored item is only read for
     * the copy action.
     */
    final class ClickHandler implements View.OnClickListener
    {
        QuestionItem item;

        public ClickHandler(QuestionItem item)
        {
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.withdraw_exception_submit:
                    // The event is reported before submit, and submit rechecks validity, so a tap
                    // on an invalid form still reports but sends nothing.
                    EventReporter.reportEvent(109, 3, 1, null);
                    submit();
                    break;
                case R.id.tv_problem:
                    // The arrow is set down while the list opens; typeClickListener sets it up
                    // again once a type is picked.
                    updateArrow(false);
                    showTypePopup();
                    break;
                case R.id.item_copy:
                    // The toast reflects whether copyToClipboard succeeded.
                    if (copyToClipboard(item.title))
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.string_10000024));
                    else
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.string_777));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returns false if any step throws, including a null clipboard service, so the caller can show
     * the failure toast instead of crashing. "Label" is only the clip's label; content is what
     * gets copied.
     */
    boolean copyToClipboard(String content)
    {
        try
        {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", content);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e)
        {
            return false;
        }
        return true;
    }


    /**
     * Source of the feedback type choices; null gives an empty popup list.
     */
    private LinkedList<QuestionItem> feedbackItems;

    public void setFeedbackItems(LinkedList<QuestionItem> feedbackItems)
    {
        this.feedbackItems = feedbackItems;
    }

    /**
     * Stores the form's views in the adapter fields, wires both click targets to ClickHandler, and
     * attaches one watcher to both inputs.
     */
    private void bindExceptionView(BaseViewHolder helper, QuestionItem questionItem)
    {
        withdrawEdit = (EditText) helper.getView(R.id.withdraw_exception_edit);
        submitButton = (TextView) helper.getView(R.id.withdraw_exception_submit);
        typeLayout = (RelativeLayout) helper.getView(R.id.rl_withdraw_type);
        contactEdit = (EditText) helper.getView(R.id.contact);
        problemView = (TextView) helper.getView(R.id.tv_problem);
        arrowView = (ImageView) helper.getView(R.id.iv_arrow);
        submitButton.setOnClickListener(new ClickHandler(questionItem));
        problemView.setOnClickListener(new ClickHandler(questionItem));
        // re-evaluate the submit button whenever either input changes
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateSubmitState();
            }
        };
        withdrawEdit.addTextChangedListener(textWatcher);
        contactEdit.addTextChangedListener(textWatcher);
        // Sets the button state once for the current input, e.g. disabled at 0.6 alpha when both
        // fields are empty.
        updateSubmitState();
    }

    private PopupHelper popup;

    /**
     * Needs bindExceptionView to have run, since the popup width is taken from typeLayout and it
     * drops down under it. The built popup is stored so the selection listener can dismiss it.
     */
    private void showTypePopup()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_recycler_view, null);
        setupPopupList(view);
        popup = new PopupHelper.Builder(mContext)
                .setContentView(view)
                .setSize(typeLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .build()
                .showAsDropDown(typeLayout, 0, 0);

    }

    private void setupPopupList(View view)
    {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_feedback_type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SimpleFeedbackAdapter adapter = new SimpleFeedbackAdapter();
        List<OptionItem> items = new ArrayList<>();
        // Each QuestionItem becomes one option: title is the shown text and id becomes the value
        // later stored in selectedType.
        if (feedbackItems != null)
        {
            for (int i = 0; i < feedbackItems.size(); i++)
            {
                OptionItem option = new OptionItem();
                option.text = feedbackItems.get(i).title;
                option.value = feedbackItems.get(i).id;
                items.add(option);
            }
        }

        adapter.a(items);
        adapter.a(typeClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the option at the clicked position, shows its text, records its value, dismisses the
     * popup, rechecks the submit button and sets the arrow up.
     */
    private BaseQuickAdapter.b_2 typeClickListener = new b_2()
    {
        @Override
        public void b(BaseQuickAdapter baseQuickAdapter, View view, int i)
        {
            OptionItem option = (OptionItem) baseQuickAdapter.getData().get(i);
            problemView.setText(option.text);
            selectedType = option.value;
            popup.dismiss();
            updateSubmitState();
            updateArrow(true);
        }
    };

    /**
     * The button is enabled at full opacity only while isInputValid holds; otherwise it is
     * disabled and dimmed to 0.6.
     */
    private void updateSubmitState()
    {
        if (isInputValid())
        {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        }
        else
        {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.6f);
        }
    }


    private void updateArrow(boolean open)
    {
        if (open)
        {
            arrowView.setImageResource(R.mipmap.ic_arrow_up);
        }
        else
        {
            arrowView.setImageResource(R.mipmap.ic_arrow_down);
        }
    }


    private void submit()
    {
        // Validity is checked again here because ClickHandler calls submit on every tap.
        if (isInputValid())
        {
            String question = withdrawEdit.getText().toString();
            String contact = contactEdit.getText().toString();
            SupportApi.sendFeedback(netCallback, selectedType, question, contact);
        }
    }

    /**
     * All three must hold. For example, question "abc" with an empty contact returns false even
     * when a type is chosen.
     */
    private boolean isInputValid()
    {
        String question = withdrawEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        if (TextUtils.isEmpty(question))
        {
            return false;
        }
        if (TextUtils.isEmpty(contact))
        {
            return false;
        }
        if (selectedType == -1)
        {
            return false;
        }
        return true;
    }

    private void onSubmitSuccess()
    {
        // Passes the submit button's id and the value 1 to the listener.
        listener.onAction(R.id.withdraw_exception_submit, 1);

    }

    private NetCallbacks.NetCallback netCallback = new NetCallbacks.NetCallback()
    {
        @Override
        public void onNetFinished(ApiResult apiResult)
        {
            if (apiResult.isSuccess())
            {
                onSubmitSuccess();
            }
            else
            {
                // The server message is appended directly after the localized prefix string.
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.string_700) + apiResult.getMessage());
            }
        }
    };

    public interface ActionListener {
        void onAction(int id,int value);
    }
}
