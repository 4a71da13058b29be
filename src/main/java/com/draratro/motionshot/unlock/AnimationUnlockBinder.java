/*
 * Binds to an external service implementing IUnlockAnimationServiceConnection and reports through
 * UnlockCallback whether the unlock applies. bind() resolves an explicit intent and binds with
 * auto-create. On success it stores expectedName, which UnlockServiceConnection compares with the
 * service's answer; on failure it reports false at once. unbind() releases the binding only while
 * bind() has left it bound.
 */
package com.draratro.motionshot.unlock;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection;

public final class AnimationUnlockBinder {
  private Context context;
  private ServiceConnection connection = new UnlockServiceConnection(this);
  
  String expectedName;

  IUnlockAnimationServiceConnection animationService;

  UnlockCallback listener;
  
  private boolean bound;
  
  /**
   * コンストラクタ
   */
  public AnimationUnlockBinder(Context context, UnlockCallback listener) {
      super();
      this.listener = listener;
      this.context = context;
  }
  
  public final void bind() {
      // The interface's class name serves as the intent action, and resolveServiceIntent turns it
      // into an explicit intent; a null result skips binding.
      Intent iAnimationApp = new Intent(IUnlockAnimationServiceConnection.class.getName());
      Intent explicitIntent = AppUtils.resolveServiceIntent(context, iAnimationApp);
      if (explicitIntent != null) {
          bound = context.bindService(explicitIntent, connection, Context.BIND_AUTO_CREATE);
      }
      if (bound) {
          expectedName = android.support.v4.a.a.a(context, "Animation");
      } else {
          // Failure is reported synchronously here, so the listener hears back even when no
          // connection callback will ever arrive.
          listener.onUnlockChecked(false);
      }
  }
  
  public final void unbind() {
      if (bound) {
          context.unbindService(connection);
          bound = false;
      }
  }
}
