// Stand-in for org.devio.takephoto.permission.InvokeListener (TakePhoto library): asked before each
// TakePhoto call runs.
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
