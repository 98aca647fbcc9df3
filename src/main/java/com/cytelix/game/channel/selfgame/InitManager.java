/*
 * Singleton that runs game startup as a Concat chain of four steps: server init, runtime
 * permissions, activation, then the listener's success. Each step moves on by calling
 * concat.next(). Server init and activation retry every 3 seconds on a bad response or an error.
 * Denied required permissions lead to a dialog loop whose refuse button ends with the listener's
 * fail. init(Activity, InitListener) stores gameActivity and mInitListener, which the later steps
 * read, so it must be called first.
 */
package com.cytelix.game.channel.selfgame;

import android.app.Activity;
import android.view.View;

import com.cytelix.game.Constants;
import com.cytelix.game.app.Alert;
import com.cytelix.game.app.AlertApple;
import com.cytelix.game.channel.http.ChannelHttpClient;
import com.cytelix.game.channel.json.CJActive;
import com.cytelix.game.channel.json.CJInit;
import com.cytelix.game.compat.ListCompat;
import com.cytelix.game.compat.LogCompat;
import com.cytelix.game.compat.ToastCompat;
import com.cytelix.game.compat.UiThreadCompat;
import com.cytelix.game.function.Consumer;
import com.cytelix.game.permission.AndPermission;
import com.cytelix.game.permission.runtime.Permission;
import com.cytelix.game.rxlite.scheduler.AndroidSchedulers;
import com.cytelix.game.rxlite.scheduler.Schedulers;
import com.cytelix.game.serial.Concat;
import com.cytelix.union.common.CHParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InitManager {
    /**
     * Created eagerly; with the private constructor this is the only instance.
     */
    private static InitManager initManager = new InitManager();

    public static InitManager getInstance() {
        return initManager;
    }

    /**
     * Set by init and used for every permission request and for showing the permission dialog.
     */
    public Activity gameActivity;

    private InitManager() {
    }

    /**
     * success is called after the last chain step; fail is called only from the permission
     * dialog's refuse button.
     */
    InitListener mInitListener;
    public interface  InitListener{
        void success();
        void fail();
    }

    /**
     * Each Concat.Function receives the chain and must call concat.next() to let the next function
     * run; the trailing next() kicks off the first step.
     */
    public void init(final Activity activity,final InitListener listener){
        mInitListener=listener;
        gameActivity=activity;
        Concat.create().concat(
                new Concat.Function() {
                    @Override
                    public void run(final Concat concat) {
                        // Calls the static init(Concat) overload, chosen by its parameter type,
                        // not this instance method.
                        InitManager.init(concat);
                    }
                },
                new Concat.Function() {
                    @Override
                    public void run(final Concat concat) {
                        permission(concat);
                    }
                },
                new Concat.Function() {
                    @Override
                    public void run(final Concat concat) {
                        active(concat);
                    }
                },
                new Concat.Function() {
                    @Override
                    public void run(final Concat concat) {
                        // The final step calls no next, so the chain ends here.
                        mInitListener.success();
                    }
                }
        ).next();
    }


    /**
     * The request runs on the io scheduler and its callbacks on the main thread, so the toast and
     * delayed retries happen on the UI thread. A successful response advances the chain. An
     * unsuccessful one toasts its message and calls this method again after 3000 ms. An error
     * retries after 3000 ms with no toast. There is no retry limit.
     */
    private static void init(final Concat concat) {
        final long beginTime = new Date().getTime();
        ChannelHttpClient.httpClient().init(CHParams.getParams("com.cytelix.game.package.id"), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CJInit>() {
                    @Override
                    public void accept(CJInit cjInit) {
                        if (cjInit.success()) {
                            concat.next();
                        } else {
                            ToastCompat.shortShow(cjInit.message());
                            UiThreadCompat.runDelay(new Runnable() {
                                @Override
                                public void run() {
                                    InitManager.init(concat);
                                }
                            }, 3000L);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {


                        UiThreadCompat.runDelay(new Runnable() {
                            @Override
                            public void run() {
                                InitManager.init(concat);
                            }
                        }, 3000L);
                    }
                });

        // Elapsed time covers only this call up to the return of subscribe. Integer division gives
        // whole seconds, so 16000 ms gives 16 and kills the process, while 15999 ms gives 15 and
        // does not.
        long endTime = new Date().getTime();
        if ((endTime - beginTime) / 1000 > 15) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Requests the Constants.permission() set. If all are granted, the chain advances. If any are
     * denied, only those that appear in that set are treated as required.
     */
    private void permission(final Concat concat) {
        LogCompat.printMethod();
        AndPermission.with(gameActivity)
                .runtime()
                .permission(Constants.permission())
                .onGranted(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> granted) {
                        concat.next();
                    }
                }).onDenied(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> denied) {
                List<String> necessaryPermissions = new ArrayList<>();
                for (String permission : denied) {
                    if (Constants.permission().contains(permission)) {
                        necessaryPermissions.add(permission);
                    }
                }
                // When no denied permission is in the required set, the chain advances as if all
                // were granted.
                if (necessaryPermissions.size() > 0) {

                    requestNecessaryPermissions(concat,necessaryPermissions);
                } else {
                    concat.next();
                }
            }
        }).start();
    }

    /**
     * Shows a dialog that cannot be dismissed and loops until the given permissions are granted or
     * the user refuses. Its positive action depends on whether every listed permission is
     * permanently denied.
     */
    private void requestNecessaryPermissions(final Concat concat,final List<String> permissions) {
        LogCompat.printMethod();
        AndPermission.hasAlwaysDeniedPermission(gameActivity, new String[]{"android.permission.READ_PHONE_STATE"});
        // Starts true and turns false as soon as one permission is not permanently denied; for
        // example, if two are permanently denied and one is not, the result is false.
        boolean always = true;
        for (String permission : permissions) {
            boolean alwaysDenied = AndPermission.hasAlwaysDeniedPermission(gameActivity, permission);
            if (!alwaysDenied) {
                always = false;
                break;
            }
        }
        // Copied into a final local so the anonymous click listener can read it.
        final boolean allAlwaysDenied = always;
        String permissionStr = "";
        // Permission.transformText turns permission names into readable labels; each label is
        // wrapped in red bold HTML and placed into the message.
        List<String> permissionFeature = Permission.transformText(gameActivity, permissions);
        for (String feature : permissionFeature) {

            permissionStr += String.format("<br><font color=\"#ff0000\"><b>%s</b></font></br>", feature);
        }
        String content = String.format("<p>进入游戏需要以下%s<br>权限，否则您将无法登陆游戏</br></p>", permissionStr);
        new AlertApple()
                .setTitle("温馨提示")
                .setContent(content, 0xff333333, true)
                .setPositiveButton(always ? "开通权限" : "继续授权", new Alert.OnAlertClickListener() {
                    @Override
                    public void onClick(View view, Alert alert) {
                        if (allAlwaysDenied) {
                            // After returning from settings, all listed permissions are checked
                            // again: if all are held the chain advances, otherwise the dialog is
                            // shown again with the same list.
                            AndPermission.with(gameActivity)
                                    .runtime()
                                    .setting()
                                    .onGranted(new Consumer() {
                                        @Override
                                        public void accept(Object o) {
                                            if (AndPermission.hasPermissions(gameActivity, ListCompat.toStringArray(permissions))) {
                                                concat.next();
                                            } else {
                                                requestNecessaryPermissions(concat,permissions);
                                            }
                                        }
                                    }).start(4097);
                        } else {
                            // Only the still-denied subset is carried into the next dialog, so
                            // each round can shrink the list.
                            AndPermission.with(gameActivity)
                                    .runtime()
                                    .permission(ListCompat.toStringArray(permissions))
                                    .onGranted(new Consumer<List<String>>() {
                                        @Override
                                        public void accept(List<String> granted) {
                                            concat.next();
                                        }
                                    })
                                    .onDenied(new Consumer<List<String>>() {
                                        @Override
                                        public void accept(List<String> stillDenied) {
                                            requestNecessaryPermissions(concat,stillDenied);
                                        }
                                    })
                                    .start();
                        }

                    }
                })
                .setNegativeButton("狠心拒绝", new Alert.OnAlertClickListener() {
                    @Override
                    public void onClick(View view, Alert alert) {

                        // Refusing calls fail and never advances concat, so activation and success
                        // do not run. With outside touch and back press disabled, the two buttons
                        // are the only ways to close the dialog.
                        mInitListener.fail();
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setBackPressable(false)
                .show(gameActivity, "necessary_permission_dialog");
    }


    /**
     * Follows the same pattern as the server init step: it runs on the io scheduler and calls back
     * on the main thread, advances on success, and otherwise calls itself again after 3 seconds
     * with no retry limit. Failures are only logged, not shown as a toast, and there is no
     * elapsed-time check.
     */
    private void active(final Concat concat) {
        LogCompat.printMethod();
        ChannelHttpClient.httpClient().active(CHParams.getParams("com.cytelix.game.package.id"), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CJActive>() {
                    @Override
                    public void accept(CJActive cjActive) {
                        if (cjActive.success()) {
                            concat.next();
                        } else {
                            LogCompat.e(cjActive.message());
                            UiThreadCompat.runDelay(new Runnable() {
                                @Override
                                public void run() {
                                    active(concat);
                                }
                            }, 3 * 1000L);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogCompat.e("", throwable);
                        UiThreadCompat.runDelay(new Runnable() {
                            @Override
                            public void run() {
                                active(concat);
                            }
                        }, 3 * 1000L);
                    }
                });
    }
}
