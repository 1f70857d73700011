/*
 * Starts BackgroundService when the update dialog's confirm button is pressed. It passes the
 * version code and download URL as the "code" and "fileUrl" extras, which
 * BackgroundService.onStart reads back.
 */
package update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final Context context;
    final String code;
    final String fileUrl;

    UpdateConfirmListener(Context context, String code, String fileUrl) {
        this.context = context;
        this.code = code;
        this.fileUrl = fileUrl;

    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Intent intent = new Intent(context, BackgroundService.class);// 创建Intent对象
        intent.putExtra("code", code);
        intent.putExtra("fileUrl", fileUrl);
        context.startService(intent);// 启动服务
    }
}
