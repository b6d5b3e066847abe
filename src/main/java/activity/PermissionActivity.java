package activity;

// an activity that takes the permission results which ResultHolder kind 5 hands it below SDK 23
public interface PermissionActivity {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
