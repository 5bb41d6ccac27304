package game.util;

import android.app.Activity;
import android.app.AlertDialog;

public class Dialogs {

    /**
     * The title screen's age notice, closed by its one button.
     */
    public static void showAgeTip(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("适龄提示")
                .setMessage("本游戏适合8岁以上用户。")
                .setPositiveButton("我知道了", null)
                .show();
    }
}
