/*
 * Reads and changes the exposure-lock and white-balance settings of the camera set through
 * setCurrentCamera. Each setter fetches the Parameters, changes one value and writes them back,
 * and returns true only when the write went through. With no camera set, or when the camera throws
 * a RuntimeException, setters and boolean getters return false and the list and string getters
 * return null, so a false from a getter can mean either unlocked or unavailable.
 */
package com.alvaza.recorder;

import android.hardware.Camera;

import java.util.List;

public class CameraHelper {

    private Camera mCurrentCamera;

    /**
     * May be given null, after which every call takes the no-camera path.
     */
    public void setCurrentCamera(Camera camera) {
        mCurrentCamera = camera;
    }

    public boolean setAutoExposureLock(final boolean toggle) {
        if (mCurrentCamera != null) {
            try {
                final Camera.Parameters p = mCurrentCamera.getParameters();
                p.setAutoExposureLock(toggle);
                // The camera throws a RuntimeException if it rejects the new parameters, which is
                // caught below and turned into false.
                mCurrentCamera.setParameters(p);
                return true;

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public List<String> getSupportedWhiteBalance() {
        if (mCurrentCamera != null) {
            try {
                // Android returns null here when the camera has no white-balance setting, as well
                // as on the error path.
                return mCurrentCamera.getParameters().getSupportedWhiteBalance();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean setAutoWhiteBalanceLock(final boolean toggle) {
        if (mCurrentCamera != null) {
            try {
                final Camera.Parameters p = mCurrentCamera.getParameters();
                p.setAutoWhiteBalanceLock(toggle);
                mCurrentCamera.setParameters(p);
                return true;

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean getAutoWhiteBalanceLock() {
        if (mCurrentCamera != null) {
            try {
                return mCurrentCamera.getParameters().getAutoWhiteBalanceLock();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean setWhiteBalance(final String value) {
        if (mCurrentCamera != null) {
            try {
                final Camera.Parameters p = mCurrentCamera.getParameters();
                // The value should be one of those in getSupportedWhiteBalance, or setParameters
                // may reject it.
                p.setWhiteBalance(value);
                mCurrentCamera.setParameters(p);
                return true;

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getWhiteBalance() {
        if (mCurrentCamera != null) {
            try {
                return mCurrentCamera.getParameters().getWhiteBalance();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean getAutoExposureLock() {
        if (mCurrentCamera != null) {
            try {
                return mCurrentCamera.getParameters().getAutoExposureLock();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
