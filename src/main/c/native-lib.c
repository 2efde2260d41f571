/* native-lib: the keys the app keeps out of its Java code.
 * HISConst: the HIS API key of each site and the alphabet of the key filler (HospitalReqItem).
 * UserInfo: AES IV and key, with '#' padding. The Des3 classes: 3DES key ('*' padding) and IV ('#' padding).
 * The values are this project's own; the stand-in servers in stubs/ hold the same shared secrets. */
#include <jni.h>

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_his_HISConst_hospKeyTC(JNIEnv *env, jobject thiz) { return str(env, "LmnVP8mcmCzw8sZ4q9CZNAs3LgaFnEWeCJQyQxdgYQXitcl3stlNMUpWR6ekmCiiiU4obq1q"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_his_HISConst_hospKeyZQ(JNIEnv *env, jobject thiz) { return str(env, "RUgEG1QLrL8QvLzisqnD5mNoDNNfl74fFUtuSCFqTFiX9S4eicHocsdcnKeh9dFdJ7T2rQF0"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_his_HISConst_hospRndSrc(JNIEnv *env, jobject thiz) { return str(env, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"); }

JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_data_UserInfo_encCodeP1(JNIEnv *env, jobject thiz) { return str(env, "WbcjK4Xd#xZAx20Ff"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_data_UserInfo_encCodeP2(JNIEnv *env, jobject thiz) { return str(env, "PVx6d6Hz#NUWzDZYZ"); }

JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_data_CheckupUserInfo_encCodeP1(JNIEnv *env, jobject thiz) { return str(env, "TMvuGd*05weZi*jnQnQ1*xAgV7W*"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_data_CheckupUserInfo_encCodeP2(JNIEnv *env, jobject thiz) { return str(env, "#8Fjn#XUKn"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_data_CheckupDateInfo_encCodeP1(JNIEnv *env, jobject thiz) { return str(env, "TMvuGd*05weZi*jnQnQ1*xAgV7W*"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_data_CheckupDateInfo_encCodeP2(JNIEnv *env, jobject thiz) { return str(env, "#8Fjn#XUKn"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_subfunction_CheckupReportHelper_encCodeP1(JNIEnv *env, jobject thiz) { return str(env, "TMvuGd*05weZi*jnQnQ1*xAgV7W*"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_subfunction_CheckupReportHelper_encCodeP2(JNIEnv *env, jobject thiz) { return str(env, "#8Fjn#XUKn"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_subfunction_CaseMGTRecordHelper_encCodeP1(JNIEnv *env, jobject thiz) { return str(env, "TMvuGd*05weZi*jnQnQ1*xAgV7W*"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_subfunction_CaseMGTRecordHelper_encCodeP2(JNIEnv *env, jobject thiz) { return str(env, "#8Fjn#XUKn"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_subfunction_VendorHelper_encCodeP1(JNIEnv *env, jobject thiz) { return str(env, "TMvuGd*05weZi*jnQnQ1*xAgV7W*"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_subfunction_VendorHelper_encCodeP2(JNIEnv *env, jobject thiz) { return str(env, "#8Fjn#XUKn"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_data_VendorUserInfo_encCodeP1(JNIEnv *env, jobject thiz) { return str(env, "TMvuGd*05weZi*jnQnQ1*xAgV7W*"); }
JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_data_VendorUserInfo_encCodeP2(JNIEnv *env, jobject thiz) { return str(env, "#8Fjn#XUKn"); }
