package com.garlevo.app.business.face;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garlevo.app.AppContext;
import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.storage2.SharedPrefs;

import e.b.a.a.a.j;
import e.b.a.a.a.o.c;

import f.a.l;
import f.a.m;
import f.a.n;
import f.a.u;
import f.a.z.f_2;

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
    public static l<String> getBestFace(HashMap<String, c> faces) {
        // Ranks all captured frames by the score held in their key and emits them best-first. Keys
        // need at least three "_"-separated parts with a number third, e.g. "a_b_0.92" sorts
        // before "a_b_0.85"; a shorter key throws ArrayIndexOutOfBoundsException and a non-numeric
        // third part throws NumberFormatException.
        return l.a(new n<List<Map.Entry<String, e.b.a.a.a.o.c>>>() {
                    @Override
                    public void a(@NonNull m<List<Map.Entry<String, c>>> emitter) throws Exception {
                        List<Map.Entry<String, c>> bestFaceInfos = new ArrayList<>();
                        // A null or empty map still emits an empty list, which the mapper below
                        // turns into an empty string.
                        if (faces != null && !faces.isEmpty()) {
                            bestFaceInfos.addAll(faces.entrySet());

                            Collections.sort(bestFaceInfos, new Comparator<Map.Entry<String, c>>() {
                                @Override
                                public int compare(Map.Entry<String, c> l, Map.Entry<String, c> r) {
                                    String[] leftKeyArray = l.getKey().split("_");
                                    Float leftScore = Float.valueOf(leftKeyArray[2]);
                                    String[] rightKeyArray = r.getKey().split("_");
                                    Float rightScore = Float.valueOf(rightKeyArray[2]);
                                    // Right compared to left gives descending order, so index 0
                                    // holds the highest score.
                                    return rightScore.compareTo(leftScore);
                                }
                            });
                        }
                        emitter.onNext(bestFaceInfos);
                        emitter.onComplete();
                    }
                })
                .b(f.a.d0.a.b())
                .c(new f.a.z.e_2<List<Map.Entry<String, c>>, String>() {
                    @Override
                    public String apply(@NonNull List<Map.Entry<String, c>> infos) throws Exception {
                        if (infos != null && infos.size() > 0) {
                            // Only the top-ranked image is cached, under the same file and key
                            // that getCachedFace reads and clearCache removes.
                            String img = infos.get(0).getValue().a();
                            //缓存
                            SharedPrefs.saveObjectAsync("face_live_ness", "face_base64_img", img);

                            return img;
                        }
                        // Nothing is cached when there were no frames, so any previously cached
                        // image stays.
                        return "";
                    }
                });
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        SharedPrefs.remove2("face_live_ness", "face_base64_img");
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    public static f.a.r<Boolean> initSdk(Context context) {
        //初始化人脸识别SDK
        return f.a.r
                .a((u<List<j>>) emitter -> {
                    List<j> list = new ArrayList<>();
                    list.add(j.Eye);
                    list.add(j.Mouth);
                    list.add(j.HeadRight);
                    list.add(j.HeadLeft);
                    emitter.onSuccess(list);
                })
                .b(f.a.w.b.a.a())
                .c(livenessList -> {
                    // The shared config is read, changed in place and written back at the end;
                    // every setter after getRoll uses fixed values rather than the quality file.
                    e.b.a.a.a.a config = e.b.a.a.a.c.d().c();
                    //读取质量配置
                    QualityConfigLoader loader = QualityConfigLoader.getInstance();
                    // Type 0 selects the "normal" block of quality_config.json.
                    loader.loadConfig(AppContext.getContext(), 0);
                    final QualityConfig qualityConfig = loader.getConfig();
                    // loadConfig sets the config to null on any read or parse failure, so a failed
                    // load ends init with false.
                    if (qualityConfig == null) {
                        return false;
                    }
                    //模糊度
                    config.a(qualityConfig.getBlur());
                    //光照范围
                    config.c(qualityConfig.getMinIllum());
                    config.b(qualityConfig.getMaxIllum());
                    //遮挡范围
                    config.k(qualityConfig.getLeftEyeOcclusion());
                    config.o(qualityConfig.getRightEyeOcclusion());
                    config.m(qualityConfig.getNoseOcclusion());
                    config.l(qualityConfig.getMouseOcclusion());
                    config.j(qualityConfig.getLeftContourOcclusion());
                    config.n(qualityConfig.getRightContourOcclusion());
                    config.i(qualityConfig.getChinOcclusion());
                    //人脸姿态角度范围
                    config.d(qualityConfig.getPitch());
                    config.f(qualityConfig.getYaw());
                    config.e(qualityConfig.getRoll());
                    config.g(200);
                    config.h(0.6f);
                    config.e(0.7F);
                    config.a(3);
                    config.a(false);
                    //活体动作列表
                    config.a(livenessList);
                    config.b(false);
                    config.p(1.0f);
                    config.b(640);
                    config.c(480);
                    config.d(1.5f);
                    config.h(0);
                    config.a(15000L);
                    config.g(0.4f);
                    config.f(1.0f);
                    e.b.a.a.a.c.d().a(config);
                    return true;
                })
                .a(f.a.w.b.a.a())
                .a((f_2<Boolean>) sdkInitResult -> {
                    // Init and license failures show the same message, so the alert alone does not
                    // tell them apart.
                    if (!sdkInitResult) {
                        SnackBarUtil.alertError(context, "初始化失败");
                        return false;
                    }
                    return true;
                })
                .a(sdkInitResult -> initLicense(context))
                .c(licenseResult -> {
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
        return SharedPrefs.getStringOrDefault("face_live_ness", "face_base64_img", "");
    }

    /**
     * 初始化SDK授权
     */
    private static f.a.r<Boolean> initLicense(Context context) {
        // The callback never signals an error: success emits true and any failure emits false,
        // dropping errorCode and message.
        return f.a.r.a((u<Boolean>) emitter -> {
            e.b.a.a.a.c.d().a(context,
                    "YOUR_FACE_LICENSE_ID",
                    "YOUR_FACE_LICENSE_FILE",
                    new e.b.a.a.a.m.a() {
                        @Override
                        public void a() {
                            emitter.onSuccess(true);
                        }

                        @Override
                        public void a(int errorCode, String message) {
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
         * Lazily created once; config starts as an empty QualityConfig and is replaced with null
         * after a failed load.
         */
        private QualityConfig config = new QualityConfig();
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
         * type: 0 normal, 1 loose, 2 strict, 3 custom file in the app files dir. Any other type,
         * or a missing block, leaves jsonData null; loadFromJson then throws, the generic handler
         * catches it and config becomes null.
         */
        public void loadConfig(Context context, int type) {
            try {
                //读取assets目录中的质控文件
                String result = e.b.a.a.a.q.e_2.b(context.getAssets(), "quality_config.json");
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
                    String customConfigStr = e.b.a.a.a.q.e_2.a(context.getFilesDir() + "/custom_quality.txt");
                    // An empty custom file falls back to the normal block; a non-empty one must be
                    // valid JSON or the config becomes null.
                    if (TextUtils.isEmpty(customConfigStr)) {
                        jsonData = jsonObject.optJSONObject("normal");
                    } else {
                        jsonData = new JSONObject(customConfigStr);
                    }
                }
                // Overwrites every field of the existing object, so nothing from an earlier load
                // survives.
                this.config.loadFromJson(jsonData);
            } catch (IOException e) {
                Log.e(QualityConfigLoader.class.getName(),
                        "初始配置读取失败", e);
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
        private float minIllum;
        private float maxIllum;
        private float blur;
        private float leftEyeOcclusion;
        private float rightEyeOcclusion;
        private float noseOcclusion;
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
         * Missing keys do not throw: optDouble yields NaN and optInt yields 0, and those values
         * reach the SDK unchanged.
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
