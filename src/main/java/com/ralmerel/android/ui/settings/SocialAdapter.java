/*
 * Lists social account rows for the settings screen, each with a logo, a name and a connect or
 * remove button whose clicks go to SocialChangeListener. The number of connected rows is counted
 * once, in the constructor, and getView uses it to hide the remove button when only one account is
 * connected. The list and count are not updated afterwards; the settings screen builds a new
 * adapter when its data changes.
 */
package com.ralmerel.android.ui.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerel.android.R;
import com.ralmerel.android.models.SocialProfile;

import java.util.List;

public class SocialAdapter extends BaseAdapter {

  private List<SocialProfile> items;

  private SocialChangeListener listener;

  /**
   * Fixed after construction, so a change in which rows are selected needs a new adapter.
   */
  private int connectedAccounts = 0;

  public SocialAdapter(List<SocialProfile> items, SocialChangeListener listener) {
    this.items = items;
    this.listener = listener;
    for (SocialProfile profile : items) {
      if (profile.isSelected()) {
        connectedAccounts++;
      }
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    SocialProfile item = items.get(position);
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social, parent, false);
      holder.logoImageView = convertView.findViewById(R.id.image_logo);
      holder.nameTextView = convertView.findViewById(R.id.text_name);
      holder.actionButton = convertView.findViewById(R.id.button_action);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Example: with one connected account, that row is selected and the count is 1, so its button
    // is hidden, while unconnected rows still show Connect; with two connected, every row shows
    // its button.
    holder.setData(item, !item.isSelected() || connectedAccounts > 1);
    return convertView;
  }

  private class ViewHolder {

    /**
     * Stored on each bind but never read in this class; the click handler uses the item parameter
     * instead.
     */
    SocialProfile mItem;

    ImageView logoImageView;

    TextView nameTextView;

    Button actionButton;

    public void setData(SocialProfile item, boolean showButton) {
      mItem = item;

      // Stays 0 with null text if the social type matches none of the cases.
      int immageRes = 0;
      String text = null;
      switch (item.getSocialType()) {
        case FACEBOOK:
          immageRes = R.drawable.icon_facebook;
          text = "Facebook";
          break;
        case GOOGLE:
          immageRes = R.drawable.icon_google;
          text = "Google";
          break;
        case INSTAGRAM:
          immageRes = R.drawable.icon_instagram;
          text = "Instagram";
          break;
      }
      logoImageView.setImageResource(immageRes);
      nameTextView.setText(text);

      actionButton.setVisibility(showButton ? View.VISIBLE : View.GONE);

      // Unconnected rows are drawn faded at 0.15 alpha; a reused row gets its full alpha back.
      float alpha = item.isSelected() ? 1f : 0.15f;
      logoImageView.setAlpha(alpha);
      nameTextView.setAlpha(alpha);

      // Selected rows offer removal and unselected rows offer connection, matching the branch the
      // click handler takes.
      actionButton.setText(item.isSelected() ? R.string.settings_remove_button : R.string.settings_connect_button);
      // Set again on every bind, so a recycled row calls back with its new item, not the one it
      // showed before.
      actionButton.setOnClickListener(view -> {
        if (item.isSelected()) {
          listener.onRemove(item);
        } else {
          listener.onConnect(item);
        }
      });
    }
  }

  /**
   * Implemented by SettingsActivity, which passes itself to the constructor.
   */
  interface SocialChangeListener {

    void onConnect(SocialProfile socialProfile);

    void onRemove(SocialProfile socialProfile);
  }
}
