/*
 * Backs the answer list of a choice question and keeps the user's selection in insertion order.
 * select either toggles an answer in multiple mode or replaces the selection with it. Every row is
 * drawn by ViewHolder.setData from the shared items, selectedItems and showResults fields. After
 * setShowResults(true), rows switch from selection highlighting to correct and incorrect colouring
 * until clear resets both.
 */
package com.ralmerel.android.ui.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ralmerel.android.R;
import com.ralmerel.android.app.SeyuApplication;
import com.ralmerel.android.server.data.survey.Answer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Kvíz válaszok listát feltöltő adapter.
 */
public class SurveysAdapter extends BaseAdapter {
    private List<Answer> items;
    private boolean multipleSelection;
    private boolean showResults = false;
    /**
     * Insertion order lets callers read the chosen answers in the order picked. contains and
     * remove rely on Answer's equals and hashCode.
     */
    private Set<Answer> selectedItems = new LinkedHashSet<Answer>();

    public SurveysAdapter(List<Answer> items, boolean multipleSelection) {
        super();

        this.items = items;
        this.multipleSelection = multipleSelection;
    }

    /**
     * Returns the set itself, so callers see later selection changes.
     */
    public Set<Answer> getSelection() {
        return selectedItems;
    }

    public void select(Answer item) {
        if (multipleSelection) {
            // Tapping an already selected answer again deselects it.
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }

        } else {
            // Single choice: exactly one answer is selected after any tap.
            selectedItems.clear();
            selectedItems.add(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        Answer item = items.get(i);
        View listItem = null;

        ViewHolder viewHolder;
        // A new row is inflated and its child views are cached in a ViewHolder tag. A recycled row
        // reuses the cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_surveyanswer, viewGroup, false);
            viewHolder.answerTextView = listItem.findViewById(R.id.text_answer);
            viewHolder.selectedBgView = listItem.findViewById(R.id.layout_selected_bg);
            viewHolder.correctBgView = listItem.findViewById(R.id.layout_correct_bg);
            listItem.setTag(viewHolder);
        }
        else {
            listItem = convertView;
            viewHolder = (ViewHolder) listItem.getTag();
        }

        // Recycled rows are re-bound completely, which is why setData sets every visibility on
        // both branches.
        viewHolder.setData(item);

        return listItem;
    }

    public void setShowResults(boolean showResults) {
        this.showResults = showResults;
        notifyDataSetChanged();
    }

    /**
     * Neither notifies the list nor resets the selection. The caller is expected to call clear for
     * that.
     */
    public void setAdapterData(List<Answer> items, boolean multipleSelection) {
        this.items = items;
        this.multipleSelection = multipleSelection;
    }

    /**
     * Prepares the adapter for the next question by removing the selection and result mode.
     */
    public void clear() {
        selectedItems.clear();
        showResults = false;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        private TextView answerTextView;
        private View selectedBgView;
        private View correctBgView;

        Answer mItem;

        public void setData(Answer item) {
            this.mItem = item;

            // Text is set only for answers that have an id.
            if (item.getId() != null) {
                answerTextView.setText(item.getText());
            }

            if (showResults) {
                selectedBgView.setVisibility(View.INVISIBLE);

                // A value of 0 means no colour, so a wrong answer the user did not pick stays
                // uncoloured.
                int color = 0;
                // Correct answers are coloured whether or not they were picked. Wrong answers are
                // coloured only if they were selected.
                if (mItem.isCorrect()) {
                    color = R.color.surveyCorrectBg;
                } else {
                    if (selectedItems.contains(item)) {
                        color = R.color.surveyIncorrectBg;
                    }
                }

                if (color != 0) {
                    correctBgView.setBackgroundColor(
                            ResourcesCompat.getColor(SeyuApplication.getAppContext().getResources(), color, null));
                    correctBgView.setVisibility(View.VISIBLE);
                } else {
                    correctBgView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Before results are shown, only the selection background is visible.
                selectedBgView.setVisibility(selectedItems.contains(item) ? View.VISIBLE : View.INVISIBLE);
                correctBgView.setVisibility(View.INVISIBLE);
            }
        }

    }

}
