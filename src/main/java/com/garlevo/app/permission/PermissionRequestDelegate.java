/*
 * Decides whether to show a permission explanation dialog before a system permission request, and
 * what the user's choice then triggers. requestPermissions applies a two-day throttle per request
 * key stored in MMKV. It skips the dialog when every permission is flagged as always denied, and
 * otherwise posts showPermissionDialog to the main thread; showDeniedPermissions posts the same
 * dialog in its denied form. Both paths hand control back through the PermissionAction presenter:
 * execute, proceed, or the settings listener built from presenter.getHelper(). setPresenter must
 * be called before any request, and a tag passed to showRationale beforehand changes the throttle
 * key.
 */
package com.garlevo.app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlevo.app.AppContext;
import com.garlevo.app.framework.permission.PermissionGroups;
import com.garlevo.app.permission.callback.PermissionAction;
import com.garlevo.app.permission.callback.PermissionView;
import com.garlevo.app.permission.settings.PermissionIntentListener;
import com.garlevo.app.permission.settings.PermissionSettingsHelper;
import com.garlevo.app.storage2.SharedPrefs;
import com.garlevo.app.util.CollectionUtils;
import com.garlevo.app.util.DensityUtils;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.util.dialog.DialogUtil;
import com.garlevo.app.util.storage.mmkv.MmkvStorage;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.lib.EventParams;
import com.garlevo.app.utility.manager.lib.MessageDispatcher;
import com.garlevo.app.utility.permission.entity.PermissionItemConfig;
import com.garlevo.app.utility.permission.entity.PermissionPromptConfig;
import com.tencent.mmkv.MMKV;
import com.tianmao.hlcd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PermissionRequestDelegate implements PermissionView {

  /**
   * Optional tag set by showRationale; when non-empty it replaces the activity class name in the
   * throttle key built by requestPermissions.
   */
  String requestTag;
  /**
   * The host activity, or its parent when the given one is embedded; used as the dialog's context
   * and in the throttle key.
   */
  private Activity activity;
  private PermissionAction presenter;
  /**
   * Dialog text for the first-request form; an empty value falls back to getPromptText.
   */
  private String customMessage = "";
  /**
   * When true, requestPermissions skips the two-day throttle and always goes on to the
   * always-denied check.
   */
  private boolean rateLimitEnabled = false;
  /**
   * Dialog text for the denied form; an empty value falls back to getPromptText.
   */
  private String customPromptText = "";

  /**
   * 请求权限
   *
   * @param activity 当前activity对象
   */
  public PermissionRequestDelegate(@NonNull final Activity activity, String customMessage, boolean rateLimitEnabled,
                                   String customPromptText) {
    // With a null activity the constructor returns early, leaving activity null and the text
    // fields and flag at their defaults.
    if (activity == null) {
      return;
    }
    if (activity.getParent() != null) {
      this.activity = activity.getParent();
    } else {
      this.activity = activity;
    }
    this.customMessage = customMessage;
    this.rateLimitEnabled = rateLimitEnabled;
    this.customPromptText = customPromptText;
  }

  // 距上次请求超过两天（或无记录）时返回 true
  private static boolean isRequestExpired(final String step) {
    if (TextUtils.isEmpty(step)) {
      return true;
    }
    // Time is the device clock plus the server offset, the same base requestPermissions stores, so
    // stored and current values compare on one scale.
    final long now = System.currentTimeMillis() + AppContext.APlus.getInstance().getServerTimeOffset();
    MMKV sharedPreferences = MmkvStorage.getInstance().getMmkv("SETTING_PERMISSION_TIME");
    // A missing key yields -1, which is always older than the cutoff. Example: a value stored
    // three days ago is below now minus 172,800,000 ms, so this returns true; one stored one day
    // ago returns false.
    long urlLastViewTime = sharedPreferences.getLong(step, -1);
    if (urlLastViewTime < now - TimeUnit.DAYS.toMillis(2)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void showRationale(String requestTag) {
    // Only records the tag; no UI is shown here.
    this.requestTag = requestTag;
  }

  @Override
  public Activity getContext() {
    return activity;
  }

  @Override
  public void setPresenter(@NonNull PermissionAction presenter) {
    this.presenter = presenter;
  }

  @Override
  public void showDeniedPermissions(final List<String> denyList) {
    // The dialog must be built on the main thread, so the work is posted instead of run on the
    // caller's thread.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    try {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          // If no dialog could be shown, the settings listener's action runs at once, the same
          // step the denied dialog's cancel button takes.
          if (!showPermissionDialog(true, CollectionUtils.toArray(denyList, String.class))) {
            PermissionSettingsHelper.create(presenter.getHelper()).runAction(presenter);
          }
        }
      });
    } catch (Exception e) {
      LoggerTool.e(e.getMessage());
    }

  }

  /**
   * Fills the icon row and title for each permission group. A group with an item in the config
   * adds the item's title and one icon chosen by group name, with a 3dp left margin after the
   * first position. A group without an item adds its permission's display names and no icon. The
   * row is hidden if it stays empty, and the title joins all names with commas.
   */
  private void showPermissionIcons(LinearLayout layIcons, TextView tvTitle, PermissionPromptConfig config, String
          ... permissions) {
    List<String> tipList = new ArrayList<>();
    List<String> permissionStrs = PermissionGroups.toGroupNames(permissions);
    for (int index = 0; index < permissionStrs.size(); index++) {
      // Pairs each group name with the permission at the same index in the input array.
      String permission = permissions[index];
      String type = permissionStrs.get(index);
      PermissionItemConfig item = TypeUtils.getValue(config.getItems(), type);
      if (item == null) {
        tipList.addAll(PermissionGroups.toDisplayNames(activity, permission));
        continue;
      }
      tipList.add(item.getTitle());
      int resId = -1;
      switch (type) {
        case "CAMERA":
          resId = R.drawable.permission_camera;
          break;
        case "CONTACTS":
          resId = R.drawable.permission_contacts;
          break;
        case "CALENDAR":
          resId = R.drawable.permission_calender;
          break;
        case "LOCATION":
          resId = R.drawable.permission_location;
          break;
        case "READ_PHONE_STATE":
          resId = R.drawable.permission_phone;
          break;
        case "STORAGE":
          resId = R.drawable.permission_storage;
          break;
        case "AUDIO":
          resId = R.drawable.permission_mic;
          break;
        default:
          resId = R.drawable.permission_common;
          break;
      }
      if (resId == -1) {
        continue;
      }
      ImageView icon = new ImageView(activity);
      LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      if (index != 0) {
        layoutParams.leftMargin = DensityUtils.dpToPxInt(3);
      }
      icon.setLayoutParams(layoutParams);
      icon.setImageResource(resId);
      layIcons.addView(icon);
    }
    if (layIcons.getChildCount() == 0) {
      layIcons.setVisibility(View.GONE);
    }
    tvTitle.setText(TextUtils.join(",", tipList));
  }

  /**
   * Builds fallback prompt text. isCommon true picks the denied template and, for a single group,
   * the item's ungrant description; false picks the common template and the item's prompt. With
   * more than one group, the template is formatted with all display names joined by 、. With one
   * group and no item text, it is formatted with the first permission's display names.
   */
  private String getPromptText(PermissionPromptConfig config, boolean isCommon, String... permissions) {
    String permissionText = "";
    if (isCommon) {
      permissionText = config.getDeniedPrompt();
    } else {
      permissionText = config.getCommonPrompt();
    }
    List<String> permissionStrs = PermissionGroups.toGroupNames(permissions);
    if (permissionStrs.size() > 1) {
      return String.format(permissionText, TextUtils.join("、", PermissionGroups.toDisplayNames(activity, permissions)));
    }
    String prompt = "";
    if (permissionStrs.size() > 0) {
      PermissionItemConfig itemConfig = TypeUtils.getValue(config.getItems(), permissionStrs.get(0));
      if (itemConfig != null) {
        if (isCommon) {
          prompt = itemConfig.getUngrantDesc();
        } else {
          prompt = itemConfig.getPrompt();
        }
      }
    }
    if (TextUtils.isEmpty(prompt)) {
      return String.format(permissionText, TextUtils.join("、", PermissionGroups.toDisplayNames(activity, permissions[0])));
    }
    return prompt;
  }

  /**
   * Builds and shows the prompt dialog, returning true once shown and false when no config or
   * dialog exists, so callers can fall back. The denied form opens settings on confirm and runs
   * the settings listener's action on cancel. The first-request form calls presenter.execute on
   * confirm and presenter.proceed on cancel. Every button dismisses the dialog first.
   */
  private boolean showPermissionDialog(boolean isDeny, final String... permissions) {
    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_permission_prompt_view, null);
    LinearLayout layIcons = dialogView.findViewById(R.id.lay_icons);
    TextView tvTitle = dialogView.findViewById(R.id.tv_title);
    TextView tvPrompty = dialogView.findViewById(R.id.tv_prompt);
    TextView btnConfirm = dialogView.findViewById(R.id.btn_confirm);
    TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
    // 获取权限提示配置
    PermissionPromptConfig config = (PermissionPromptConfig) MessageDispatcher.getInstance()
            .dispatch(-40969, (EventParams) null);
    // Returns false without a config or dialog. requestPermissions then calls presenter.execute
    // directly, while showDeniedPermissions runs the settings listener's action.
    if (config == null) {
      return false;
    }
    final Dialog dialog = DialogUtil.createDialog(activity, dialogView);
    if (dialog == null) {
      return false;
    }
    // The dialog cannot be cancelled, so its two buttons are the only way to close it.
    dialog.setCancelable(false);
    showPermissionIcons(layIcons, tvTitle, config, permissions);
    // Custom text wins in both forms; getPromptText runs only when it is empty.
    String prompt = customMessage;
    if (isDeny) {
      prompt = customPromptText;
      btnCancel.setText("我知道了");
      btnConfirm.setText("去设置");
      // Built once so both buttons share the same listener.
      final PermissionIntentListener intentListener = PermissionSettingsHelper.create(presenter.getHelper());
      if (TextUtils.isEmpty(prompt)) {
        prompt = getPromptText(config, true, permissions);
      }
      btnConfirm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          intentListener.startSettingsForResult(4150, presenter);
        }
      });

      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          intentListener.runAction(presenter);
        }
      });
      dialog.setCancelable(false);
    } else {
      if (TextUtils.isEmpty(prompt)) {
        prompt = getPromptText(config, false, permissions);
      }
      btnCancel.setText("不允许");
      btnConfirm.setText("好的");
      btnConfirm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          presenter.execute();
        }
      });
      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          presenter.proceed();
        }
      });
    }
    tvPrompty.setGravity(Gravity.LEFT);
    tvPrompty.setText(prompt);
    dialog.show();
    return true;
  }

  @Override
  public void requestPermissions(final String... permissions) {
    // Stays false when the throttle finds a recent request, or when building or reading the key
    // throws first; both lead to presenter.proceed with no dialog.
    boolean isNeedRequest = false;
    if (!rateLimitEnabled) {
      try {
        final List<String> permissionStrs = PermissionGroups.toGroupNames(permissions);
        String step;
        if (TextUtils.isEmpty(requestTag)) {
          // Example: for groups CAMERA and STORAGE and no tag, the key is
          // PERMISSION_REQUEST_<activity class name>_CAMERA_STORAGE. With tag t it is
          // PERMISSION_REQUEST_CAMERA_STORAGE_t, so the same groups requested from different
          // screens share one key.
          step = String.format("%s_%s_%s", "PERMISSION_REQUEST",
                  activity.getClass().getName(), TextUtils.join("_", permissionStrs));
        } else {
          step = String.format("%s_%s_%s", "PERMISSION_REQUEST",
                  TextUtils.join("_", permissionStrs), requestTag);
        }
        // The timestamp is written as soon as the request counts as due, before the user answers,
        // so a repeat call with the same key within two days goes straight to proceed.
        if (isRequestExpired(step)) {
          isNeedRequest = true;
          final long now = System.currentTimeMillis() + AppContext.APlus.getInstance().getServerTimeOffset();
          MMKV sharedPreferences = MmkvStorage.getInstance().getMmkv("SETTING_PERMISSION_TIME");
          sharedPreferences.putLong(step, now);
          sharedPreferences.apply();
        }
      } catch (Exception e) {
      }
    } else {
      isNeedRequest = true;
    }
    if (!isNeedRequest) {
      presenter.proceed();
      return;
    }
    // Counts permissions not flagged in the always-denied preferences; the flag is looked up per
    // permission string.
    int index = 0;
    for (String permission : permissions) {
      if (!SharedPrefs.getPrefs("setting_permission_always_denied").getBoolean
              (permission, false)) {
        index++;
      }
    }
    // If every permission is flagged, or the array is empty, no dialog is shown and execute runs
    // directly.
    if (index == 0) {
      presenter.execute();
      return;
    }
    Handler mainHandler = new Handler(Looper.getMainLooper());
    try {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          // Without a dialog the request continues with execute.
          if (!showPermissionDialog(false, permissions)) {
            presenter.execute();
          }
        }
      });
    } catch (Exception e) {
      LoggerTool.e(e.getMessage());
    }
  }
}
