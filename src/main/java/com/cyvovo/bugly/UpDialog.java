/*
 * Shows the upgrade Bugly's Beta reports in the upgrade_dialog layout, finding its views by tag.
 * The confirm button starts the download and closes the dialog; cancel only closes it.
 */
package com.cyvovo.bugly;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

/**
 * 自定义升级弹窗: shows the upgrade Bugly knows of on R.layout.upgrade_dialog. With no upgrade
 * known the layout's own texts stay.
 */
public class UpDialog extends Dialog {

    public UpDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before the decor view is searched, and the layout must carry
        // every tag used below, or the lookups return null.
        setContentView(R.layout.upgrade_dialog);
        View root = getWindow().getDecorView();

        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        // The size is shown in whole KB by integer division: 1,572,864 bytes show as 1536KB and
        // 1,500 as 1KB.
        if (upgradeInfo != null) {
            ((TextView) root.findViewWithTag("beta_title")).setText(upgradeInfo.title);
            ((TextView) root.findViewWithTag("beta_upgrade_info")).setText("版本: " + upgradeInfo.versionName
                    + "\n包大小: " + upgradeInfo.fileSize / 1024 + "KB");
            ((TextView) root.findViewWithTag("beta_upgrade_feature")).setText(upgradeInfo.newFeature);
        }

        // The download is started before the dialog closes, so one tap does both.
        root.findViewWithTag("beta_confirm_button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始下载
                Beta.startDownload();
                dismiss();
            }
        });
        root.findViewWithTag("beta_cancel_button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
