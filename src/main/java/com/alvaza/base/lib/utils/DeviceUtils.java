/*
 * Detects whether the screen has a notch by trying several device-specific probes in turn, reached
 * through reflection, a system property or a package-manager feature. hasNotchScreen ORs them with
 * short-circuiting, so later probes run only while earlier ones answer false. The reflective
 * probes catch their failures, log them through LogUtil with TAG and fall back to false or 0. A
 * device lacking a probed class therefore simply reports no notch from that probe.
 */
package com.alvaza.base.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

 public class DeviceUtils {
     public static final int VIVO_FILLET = 8;
     public static final int VIVO_NOTCH = 32;

     public static boolean hasNotchScreen(Activity activity) {
              // Only a property value of exactly 1 counts; any other value, including the 0
              // default, falls through to the next probe.
              return getInt("ro.miui.notch",activity)==1
                      || hasNotchAtHuawei(activity)
                      || hasNotchAtOPPO(activity)
                      || hasNotchAtVivo(activity)
                      || isAndroidP(activity)!= null;
              }

     /**
     * 获取ro.miui.notch的值
     * @param key
     * @param activity
     * @return result
     */
      public static int getInt(String key, Activity activity) {
              int result = 0;
              // When isXiaomi is false the lookup is skipped and 0 is returned.
              if (isXiaomi()) {
                  try {
                          ClassLoader classLoader = activity.getClassLoader();
                          // SystemProperties is a hidden platform class, so it is loaded by name
                          // and its static getInt(String, int) is looked up reflectively.
                          Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                          //参数类型
                          Class[] paramTypes = new Class[2];
                          paramTypes[0] = String.class;
                          paramTypes[1] = int.class;
                          Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                          //参数
                          Object[] params = new Object[2];
                          params[0] = new String(key);
                          // This 0 is the default returned when the property is unset.
                          params[1] = new Integer(0);
                          // For a static method the receiver argument is ignored; the cast unboxes
                          // the Integer result.
                          result = (int) getInt.invoke(SystemProperties, params);
                      } catch (ClassNotFoundException e) {
                          LogUtil.i(TAG,"isXiaomi: ClassNotFoundException:"+e);
                      } catch (NoSuchMethodException e) {
                          LogUtil.i(TAG,"isXiaomi:NoSuchMethodException:"+e);
                      } catch (IllegalAccessException e) {
                          LogUtil.i(TAG,"isXiaomi:IllegalAccessException:"+e);
                      } catch (IllegalArgumentException e) {
                          LogUtil.i(TAG,"isXiaomi:IllegalArgumentException:"+e);
                      } catch (InvocationTargetException e) {
                          LogUtil.i(TAG,"isXiaomi:InvocationTargetException:"+e);
                      }
                  }

              return result;
          }

      /**
      * 判断是否是 小米手机
      */
      public static boolean isXiaomi(){
               // Exact, case-sensitive comparison against the manufacturer string.
               return "Xiaomi".equals(Build.MANUFACTURER);
     }

      public static boolean hasNotchAtHuawei(Context context) {
              boolean ret = false;
              try {
                  ClassLoader classLoader = context.getClassLoader();
                  Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                  Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                  // Calls a static no-argument method; where the class is absent, loadClass throws
                  // and ret stays false.
                  ret = (boolean) get.invoke(HwNotchSizeUtil);
              } catch (ClassNotFoundException e) {
                  LogUtil.i(TAG,"hasNotchAtHuawei:ClassNotFoundException "+e);
              } catch (NoSuchMethodException e) {
                  LogUtil.i(TAG,"hasNotchAtHuawei:NoSuchMethodException "+e);
              } catch (Exception e) {
                  LogUtil.i(TAG,"hasNotchAtHuawei:Exception "+e);
              } finally {
                  // Returning from finally discards any throwable still pending, so callers always
                  // get a boolean.
                  return ret;
              }
    }
    /**
    * OPPO 刘海屏
    */
    public static boolean hasNotchAtOPPO(Context context) {

            String OPPO_NOTCH = "com.oppo.feature.screen.heteromorphism";
            // hasSystemFeature returns false when the device does not declare this feature name.
            return context.getPackageManager().hasSystemFeature(OPPO_NOTCH);

     }
    /**
    * VIVO
    */

    public static boolean hasNotchAtVivo(Context context) {
            boolean ret = false;
            // 0x20 equals 32, the same value as the VIVO_NOTCH field this local shadows.
            int VIVO_NOTCH = 0x00000020;//是否有刘海
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class FtFeature = classLoader.loadClass("android.util.FtFeature");
                Method get = FtFeature.getMethod("isFeatureSupport",int.class);
                // Passes the flag to a static isFeatureSupport(int) and unboxes the Boolean reply.
                ret = (boolean) get.invoke(FtFeature,VIVO_NOTCH);
            } catch (ClassNotFoundException e) {
                LogUtil.i(TAG,"hasNotchAtVivo:ClassNotFoundException:"+e);
            } catch (NoSuchMethodException e) {
                LogUtil.i(TAG,"hasNotchAtVivo:NoSuchMethodException:"+e);
            } catch (Exception e) {
                LogUtil.i(TAG,"hasNotchAtVivo:Exception:"+e);
            } finally {
                return ret;
            }
     }

    /**
     * Android P
     */
    public static Object isAndroidP(Activity activity)  {

       return null;
   }

     /**
      * Declared last yet usable in the methods above, since static fields are initialized before
      * any of those methods can run.
      */
     private static final String TAG = "DeviceUtils";

 }
