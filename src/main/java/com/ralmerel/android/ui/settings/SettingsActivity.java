/*
 * Shows the signed-in user's name, email and avatar, and lets them edit country, city, age and an
 * external id, and connect or disconnect social accounts. Each field's edit button enables its
 * EditText and opens the keyboard; an editor action or loss of focus disables it again and sends a
 * Profile carrying only that field to updateProfile. After every server change, whether a field
 * update, an added provider or a removed one, loadData fetches the profile, refills the fields and
 * rebuilds the social list. The list is a SocialAdapter that reports connect and remove clicks
 * back here through SocialChangeListener; connecting runs the inherited Facebook or Google login,
 * whose token is then sent to addProvider.
 */
package com.ralmerel.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralmerel.android.R;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.models.SocialProfile;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Profile;
import com.ralmerel.android.server.data.SocialProvider;
import com.ralmerel.android.server.data.SocialProviderData;
import com.ralmerel.android.ui.LoginSupportActivity;
import com.ralmerel.android.util.MaskTransformation;
import com.ralmerel.android.util.UiUtils;
import com.ralmerel.android.widget.HeaderView;
import com.ralmerel.android.widget.SettingsFieldView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsActivity extends LoginSupportActivity implements SocialAdapter.SocialChangeListener {

  /**
   * Gets a new SocialAdapter each time loadSocialData runs.
   */
  ListView socialListView;

  /**
   * Set in onCreate before any edit button can be pressed; startEditing and finishEditing use it
   * to show and hide the keyboard.
   */
  private InputMethodManager imm;
  private EditText myCountryEdit;
  private EditText myCityEdit;
  private EditText ageEdit;
  private EditText externalIdEdit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    socialListView = findViewById(R.id.list_social);

    HeaderView header = findViewById(R.id.header);
    header.setOnBackClickListener(view -> SettingsActivity.this.finish());
    TextView profileName = findViewById(R.id.text_profile_name);
    profileName.setText(AuthHandler.get().getFullName());

    TextView email = findViewById(R.id.text_email);
    email.setText(AuthHandler.get().getEmail());
    Log.i("TESZT", "PHOTO URL: " + AuthHandler.get().getPhotoUrl());
    // Loaded at 120 dp square with the avatar mask and an extra argument of 2; the callback only
    // logs whether loading worked.
    if (AuthHandler.get().getPhotoUrl() != null) {
      ImageView avatar = findViewById(R.id.image_avatar);
      Picasso.get().load(AuthHandler.get().getPhotoUrl())
          .resize(UiUtils.dpToPx(120), UiUtils.dpToPx(120))
          .centerCrop()
          .transform(new MaskTransformation(SettingsActivity.this, R.drawable.avatar_mask, 2)).into(avatar, new Callback() {
        @Override public void onSuccess() {
          Log.i("TESZT", "IMAGE LODADED!");
        }

        @Override public void onError(Exception e) {
          Log.e("TESZT", "IMAGE NOT LOADED", e);
        }
      });
    }

    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    myCountryEdit = findViewById(R.id.edit_my_country);
    myCityEdit = findViewById(R.id.edit_my_city);
    ageEdit = findViewById(R.id.edit_age);
    externalIdEdit = findViewById(R.id.edit_external_id);
    SettingsFieldView myCountry = findViewById(R.id.field_my_country);
    myCountry.setOnEditClickListener(view -> startEditing(myCountryEdit));
    SettingsFieldView myCity = findViewById(R.id.field_my_city);
    myCity.setOnEditClickListener(view -> startEditing(myCityEdit));
    SettingsFieldView age = findViewById(R.id.field_age);
    age.setOnEditClickListener(view -> startEditing(ageEdit));
    SettingsFieldView externalId = findViewById(R.id.field_external_id);
    externalId.setOnEditClickListener(view -> startEditing(externalIdEdit));
    // Returning false tells the framework the action was not consumed, so its default handling
    // still runs after the field is saved.
    TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
      finishEditing(v);
      return false;
    };
    myCountryEdit.setOnEditorActionListener(onEditorActionListener);
    myCityEdit.setOnEditorActionListener(onEditorActionListener);
    ageEdit.setOnEditorActionListener(onEditorActionListener);
    externalIdEdit.setOnEditorActionListener(onEditorActionListener);
    // Saving on focus loss also covers the case where another field's edit button calls
    // requestFocus and moves focus away from the field being edited.
    View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
      if (!hasFocus) {
        finishEditing(v);
      }
    };
    myCountryEdit.setOnFocusChangeListener(onFocusChangeListener);
    myCityEdit.setOnFocusChangeListener(onFocusChangeListener);
    ageEdit.setOnFocusChangeListener(onFocusChangeListener);
    externalIdEdit.setOnFocusChangeListener(onFocusChangeListener);

    // First fetch; the fields show the server's values only once this responds.
    loadData();
    Button termsButton = findViewById(R.id.button_terms);
    termsButton.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url)))));
    Button privacyButton = findViewById(R.id.button_privacy);
    privacyButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)))));
  }

  /**
   * finishEditing disables each field, so it is re-enabled here; selectAll puts the whole current
   * value under the cursor so typing replaces it.
   */
  private void startEditing(EditText editText) {
    editText.setEnabled(true);
    editText.setCursorVisible(true);
    editText.requestFocus();
    editText.selectAll();
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * Only the setter matching this view is called, so the request carries one changed field; a view
   * that matches none still sends an empty Profile.
   */
  private void finishEditing(View view) {
    view.setEnabled(false);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    Profile p = new Profile();
    if (view == myCountryEdit) {
      p.setCountry(myCountryEdit.getText().toString());
    } else if (view == myCityEdit) {
      p.setCity(myCityEdit.getText().toString());
    } else if (view == ageEdit) {
      // An empty field is sent as 0; otherwise the text is parsed as a decimal int, e.g. "27"
      // becomes 27.
      p.setAge(ageEdit.getText().length() != 0 ? Integer.parseInt(ageEdit.getText().toString()) : 0);
    } else if (view == externalIdEdit) {
      p.setExternalId(externalIdEdit.getText().toString());
    }
    // Reloading after the response replaces the field text with what the server stored.
    SeyuAPI.get().updateProfile(p, new RestCallback<Void>() {
      @Override public void onResponse(Call<Void> call, Response<Void> response) {
        loadData();
      }
    });
  }

  private void loadData() {
    SeyuAPI.get().getProfile(new RestCallback<Profile>() {
      @Override public void onResponse(Call<Profile> call, Response<Profile> response) {
        Profile profile = response.body();
        myCountryEdit.setText(profile.getCountry());
        myCityEdit.setText(profile.getCity());
        // A null age leaves whatever text the field already held instead of clearing it.
        if (profile.getAge() != null) {
          ageEdit.setText("" + profile.getAge());
        }
        externalIdEdit.setText(profile.getExternalId());
        loadSocialData(profile.getSocialProviders());
      }
    });
  }

  /**
   * Builds one row per SocialProvider constant except INSTAGRAM, in enum order; a row is selected
   * when the server's list contains that provider, and a null list counts as none connected.
   */
  private void loadSocialData(List<SocialProvider> socialProviders) {
    if (socialProviders == null) {
      socialProviders = new ArrayList<>();
    }
    List<SocialProfile> profiles = new ArrayList<>();
    for (SocialProvider socialProvider : SocialProvider.values()) {
      if (socialProvider != SocialProvider.INSTAGRAM) {
        SocialProfile profile = new SocialProfile();
        // Ids follow the row count, so the first kept provider gets 1, the next 2, with no gap
        // where INSTAGRAM is skipped.
        profile.setId(profiles.size() + 1L);
        profile.setSocialType(socialProvider);
        profile.setSelected(socialProviders.contains(socialProvider));
        profiles.add(profile);
      }
    }

    // A new adapter is made each time because SocialAdapter counts connected accounts only in its
    // constructor.
    SocialAdapter adapter = new SocialAdapter(profiles, SettingsActivity.this);
    socialListView.setAdapter(adapter);
  }

  /**
   * Facebook and Google start the inherited login flow, whose result arrives in onFacebookLogin or
   * onGoogleLogin; INSTAGRAM only shows a toast.
   */
  private void addSocialProfile(SocialProvider socialType) {
    switch (socialType) {
      case FACEBOOK:
        loginWithFacebook();
        break;
      case GOOGLE:
        loginWithGoogle();
        break;
      case INSTAGRAM:
        Toast.makeText(this, R.string.under_construction, Toast.LENGTH_SHORT).show();
        break;
      default:
        break;
    }
  }

  private void removeSocialProfile(SocialProvider socialProvider) {
    // Removal needs no login; the list refreshes once the server responds.
    SeyuAPI.get().removeSocialProvider(socialProvider, new RestCallback<Void>() {
      @Override public void onResponse(Call<Void> call, Response<Void> response) {
        loadData();
        Toast.makeText(SettingsActivity.this, R.string.social_profile_removed, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Google supplies its ID token and Facebook its access token; both go to the server through
   * sendRequest.
   */
  @Override protected void onGoogleLogin(GoogleSignInAccount account) {
    sendRequest(SocialProvider.GOOGLE, account.getIdToken());
  }

  @Override protected void onFacebookLogin(LoginResult loginResult, JSONObject jsonObject) {
    sendRequest(SocialProvider.FACEBOOK, loginResult.getAccessToken().getToken());
  }

  /**
   * Links the provider to the current account, then reloads so the new row appears as connected.
   */
  private void sendRequest(SocialProvider socialProvider, String token) {
    SeyuAPI.get().addProvider(new SocialProviderData(socialProvider, token), new RestCallback<Void>() {
      @Override public void onResponse(Call<Void> call, Response<Void> response) {
        loadData();
        Toast.makeText(SettingsActivity.this, R.string.social_profile_saved, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Called by SocialAdapter when an unconnected row's button is pressed.
   */
  @Override public void onConnect(SocialProfile socialProfile) {
    addSocialProfile(socialProfile.getSocialType());
  }

  /**
   * Called by SocialAdapter when a connected row's button is pressed.
   */
  @Override public void onRemove(SocialProfile socialProfile) {
    removeSocialProfile(socialProfile.getSocialType());
  }
}
