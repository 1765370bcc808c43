/*
 * Prepares and runs face liveness tooling. initSdk fills the SDK's FaceConfig from a quality
 * profile in assets plus fixed settings, then initializes the license, and shows an error snackbar
 * if either step fails. After a capture, getBestFace sorts the images by a score carried in each
 * map key and caches the top image's Base64 text in SharedPrefs under a fixed group and key.
 * getCachedFace reads that entry back and clearCache removes it. This cache is the only state the
 * calls share, so getBestFace must finish before getCachedFace can return the new image.
 */
package com.garlevo.app.business.face;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garlevo.app.AppContext;
import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.storage2.SharedPrefs;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸帮助类
 */
public class FaceHelper {

    /**
     * 获取最匹配的人脸
     *
     * @param faces 所有图片
     */
    public static Observable<String> getBestFace(HashMap<String, ImageInfo> faces) {
        // Emits exactly one list, which is empty when faces is null or empty, so the map below
        // runs exactly once.
        return Observable.create(new ObservableOnSubscribe<List<Map.Entry<String, ImageInfo>>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<List<Map.Entry<String, ImageInfo>>> emitter) throws Exception {
                        List<Map.Entry<String, ImageInfo>> bestFaceInfos = new ArrayList<>();
                        if (faces != null && !faces.isEmpty()) {
                            bestFaceInfos.addAll(faces.entrySet());

                            // Sorts on the third "_"-separated part of each key, parsed as a
                            // float, highest first; keys "x_y_0.92" and "x_y_0.85" sort with 0.92
                            // first. A key with fewer than three parts, or a third part that is
                            // not a number, throws inside subscribe, and Observable.create passes
                            // that to onError.
                            Collections.sort(bestFaceInfos, new Comparator<Map.Entry<String, ImageInfo>>() {
                                @Override
                                public int compare(Map.Entry<String, ImageInfo> l, Map.Entry<String, ImageInfo> r) {
                                    String[] leftKeyArray = l.getKey().split("_");
                                    Float leftScore = Float.valueOf(leftKeyArray[2]);
                                    String[] rightKeyArray = r.getKey().split("_");
                                    Float rightScore = Float.valueOf(rightKeyArray[2]);
                                    return rightScore.compareTo(leftScore);
                                }
                            });
                        }
                        emitter.onNext(bestFaceInfos);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<List<Map.Entry<String, ImageInfo>>, String>() {
                    @Override
                    public String apply(@NonNull List<Map.Entry<String, ImageInfo>> infos) throws Exception {
                        if (infos != null && infos.size() > 0) {
                            // Takes the highest-scored entry's Base64 text, which replaces any
                            // image cached earlier.
                            String img = infos.get(0).getValue().getBase64();
                            //缓存
                            SharedPrefs.putString2("face_live_ness", "face_base64_img", img);

                            return img;
                        }
                        // With no images nothing is written, so an image cached by an earlier call
                        // stays in place.
                        return "";
                    }
                });
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Removes only the image entry of the face_live_ness group.
        SharedPrefs.remove2("face_live_ness", "face_base64_img");
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    public static Single<Boolean> initSdk(Context context) {
        //初始化人脸识别SDK
        return Single
                .create((SingleOnSubscribe<List<LivenessTypeEnum>>) emitter -> {
                    // These four actions, in this order, become the liveness list that the map
                    // below puts in the config.
                    List<LivenessTypeEnum> list = new ArrayList<>();
                    list.add(LivenessTypeEnum.Eye);
                    list.add(LivenessTypeEnum.Mouth);
                    list.add(LivenessTypeEnum.HeadRight);
                    list.add(LivenessTypeEnum.HeadLeft);
                    emitter.onSuccess(list);
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(livenessList -> {
                    // Runs on the main thread because subscribeOn above puts the emission there.
                    // It changes the SDK's current FaceConfig and stores it back on the manager at
                    // the end.
                    FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
                    //读取质量配置
                    QualityConfigLoader loader = QualityConfigLoader.getInstance();
                    // Type 0 selects the "normal" section of the asset file.
                    loader.loadConfig(AppContext.getContext(), 0);
                    final QualityConfig qualityConfig = loader.getConfig();
                    // After a failed load the loader's config is null, so the chain returns false
                    // before any setter is called.
                    if (qualityConfig == null) {
                        return false;
                    }
                    //模糊度
                    config.setBlurnessValue(qualityConfig.getBlur());
                    //光照范围
                    config.setBrightnessValue(qualityConfig.getMinIllum());
                    config.setBrightnessMaxValue(qualityConfig.getMaxIllum());
                    //遮挡范围
                    config.setOcclusionLeftEyeValue(qualityConfig.getLeftEyeOcclusion());
                    config.setOcclusionRightEyeValue(qualityConfig.getRightEyeOcclusion());
                    config.setOcclusionNoseValue(qualityConfig.getNoseOcclusion());
                    config.setOcclusionMouthValue(qualityConfig.getMouseOcclusion());
                    config.setOcclusionLeftContourValue(qualityConfig.getLeftContourOcclusion());
                    config.setOcclusionRightContourValue(qualityConfig.getRightContourOcclusion());
                    config.setOcclusionChinValue(qualityConfig.getChinOcclusion());
                    //人脸姿态角度范围
                    config.setHeadPitchValue(qualityConfig.getPitch());
                    config.setHeadYawValue(qualityConfig.getYaw());
                    config.setHeadRollValue(qualityConfig.getRoll());
                    config.setMinFaceSize(200); // this and the fixed values below: setters read from the values, guesses
                    config.setNotFaceValue(0.6f);
                    config.setEyeClosedValue(0.7F);
                    config.setCacheImageNum(3);
                    config.setLivenessRandom(false);
                    //活体动作列表
                    config.setLivenessTypeList(livenessList);
                    config.setSound(false);
                    config.setScale(1.0f);
                    config.setCropHeight(640);
                    config.setCropWidth(480);
                    config.setEnlargeRatio(1.5f);
                    config.setSecType(0);
                    config.setTimeDetectModule(15000L);
                    config.setFaceFarRatio(0.4f);
                    config.setFaceClosedRatio(1.0f);
                    FaceSDKManager.getInstance().setFaceConfig(config);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter((Predicate<Boolean>) sdkInitResult -> {
                    // A false result stops here: the snackbar is shown and filter turns the Single
                    // into an empty Maybe.
                    if (!sdkInitResult) {
                        SnackBarUtil.alertError(context, "初始化失败");
                        return false;
                    }
                    return true;
                })
                .flatMapSingle(sdkInitResult -> initLicense(context))
                .map(licenseResult -> {
                    // Here false can only come from initLicense. It shows the same message as a
                    // config failure.
                    if (!licenseResult) {
                        SnackBarUtil.alertError(context, "初始化失败");
                        return false;
                    }
                    return true;
                });
    }

    /**
     * 获取缓存的人脸
     */
    public static String getCachedFace() {
        // Returns "" when nothing is cached, as before any capture or after clearCache.
        return SharedPrefs.getStringOrDefault("face_live_ness", "face_base64_img", "");
    }

    /**
     * 初始化SDK授权
     */
    private static Single<Boolean> initLicense(Context context) {
        // Subscribed on the main thread through flatMapSingle in initSdk. Both callbacks resolve
        // the Single with success, true or false, so it never signals an error, and errorCode and
        // message are dropped.
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            FaceSDKManager.getInstance().initialize(context,
                    "YOUR_FACE_LICENSE_ID",
                    "YOUR_FACE_LICENSE_FILE",
                    new IInitCallback() {
                        @Override
                        public void initSuccess() {
                            emitter.onSuccess(true);
                        }

                        @Override
                        public void initFailure(int errorCode, String message) {
                            emitter.onSuccess(false);
                        }
                    });
        });
    }

    /**
     * 人脸质量检测配置加载类
     */
    private static class QualityConfigLoader {
        /**
         * Lazily created once; config is null after a failed load until the next load succeeds.
         */
        private QualityConfig config = new QualityConfig();
        /**
         * Set on the first getInstance call inside a class lock, then returned to every later
         * caller.
         */
        private static QualityConfigLoader instance;

        public QualityConfig getConfig() {
            return config;
        }

        public static QualityConfigLoader getInstance() {
            if (instance == null) {
                synchronized (QualityConfigLoader.class) {
                    if (instance == null) {
                        instance = new QualityConfigLoader();
                    }
                }
            }
            return instance;
        }

        /**
         * type selects the section: 0 is normal, 1 loose, 2 strict, and 3 a custom JSON file in
         * the app files directory, which falls back to normal when that file is empty. Any other
         * type leaves jsonData null, loadFromJson then throws NullPointerException, and the
         * generic catch sets config to null.
         */
        public void loadConfig(Context context, int type) {
            try {
                //读取assets目录中的质控文件
                String result = FileUtils.readAssetFile(context.getAssets(), "quality_config.json");
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonData = null;
                if (type == 0) {
                    jsonData = jsonObject.optJSONObject("normal");
                } else if (type == 1) {
                    jsonData = jsonObject.optJSONObject("loose");
                } else if (type == 2) {
                    jsonData = jsonObject.optJSONObject("strict");
                } else if (type == 3) {
                    //自定义配置为空时使用 normal 配置
                    String customConfigStr = FileUtils.readFile(context.getFilesDir() + "/custom_quality.txt");
                    if (TextUtils.isEmpty(customConfigStr)) {
                        jsonData = jsonObject.optJSONObject("normal");
                    } else {
                        jsonData = new JSONObject(customConfigStr);
                    }
                }
                // Fills a fresh object and assigns it only after loadFromJson returns, so a failed
                // parse never exposes a half-filled config.
                QualityConfig loaded = new QualityConfig();
                loaded.loadFromJson(jsonData);
                this.config = loaded;
            } catch (IOException e) {
                Log.e(QualityConfigLoader.class.getName(),
                        "初始配置读取失败", e);
                // getConfig now returns null, and initSdk checks for that before using it.
                config = null;
            } catch (JSONException e) {
                Log.e(QualityConfigLoader.class.getName(),
                        "初始配置读取失败, JSON格式不正确", e);
                config = null;
            } catch (Exception e) {
                Log.e(QualityConfigLoader.class.getName(),
                        "初始配置读取失败, JSON格式不正确", e);
                config = null;
            }
        }
    }

    /**
     * 人脸质量类
     */
    private static class QualityConfig {
        /**
         * initSdk copies each threshold into FaceConfig one field at a time. The float fields come
         * from optDouble and the three head angles from optInt.
         */
        private float minIllum;
        private float maxIllum;
        private float blur;
        private float leftEyeOcclusion;
        private float rightEyeOcclusion;
        private float noseOcclusion;
        /**
         * Read from the JSON key "mouseOcclusion" and passed to the mouth occlusion setter.
         */
        private float mouseOcclusion;
        private float leftContourOcclusion;
        private float rightContourOcclusion;
        private float chinOcclusion;
        private int pitch;
        private int yaw;
        private int roll;

        public float getMinIllum() {
            return minIllum;
        }

        public float getMaxIllum() {
            return maxIllum;
        }

        public float getBlur() {
            return blur;
        }

        public float getLeftEyeOcclusion() {
            return leftEyeOcclusion;
        }

        public float getRightEyeOcclusion() {
            return rightEyeOcclusion;
        }

        public float getNoseOcclusion() {
            return noseOcclusion;
        }

        public float getMouseOcclusion() {
            return mouseOcclusion;
        }

        public float getLeftContourOcclusion() {
            return leftContourOcclusion;
        }

        public float getRightContourOcclusion() {
            return rightContourOcclusion;
        }

        public float getChinOcclusion() {
            return chinOcclusion;
        }

        public int getPitch() {
            return pitch;
        }

        public int getYaw() {
            return yaw;
        }

        public int getRoll() {
            return roll;
        }

        /**
         * Missing keys are not errors. optDouble yields NaN, which stays NaN after the float cast,
         * and optInt yields 0, so a profile without "yaw" sets a yaw of 0. A null jsonObject
         * throws NullPointerException on the first line.
         */
        public void loadFromJson(JSONObject jsonObject) {
            minIllum = (float) jsonObject.optDouble("minIllum");
            maxIllum = (float) jsonObject.optDouble("maxIllum");
            blur = (float) jsonObject.optDouble("blur");
            leftEyeOcclusion = (float) jsonObject.optDouble("leftEyeOcclusion");
            rightEyeOcclusion = (float) jsonObject.optDouble("rightEyeOcclusion");
            noseOcclusion = (float) jsonObject.optDouble("noseOcclusion");
            mouseOcclusion = (float) jsonObject.optDouble("mouseOcclusion");
            leftContourOcclusion = (float) jsonObject.optDouble("leftContourOcclusion");
            rightContourOcclusion = (float) jsonObject.optDouble("rightContourOcclusion");
            chinOcclusion = (float) jsonObject.optDouble("chinOcclusion");
            pitch = jsonObject.optInt("pitch");
            yaw = jsonObject.optInt("yaw");
            roll = jsonObject.optInt("roll");
        }
    }
}
