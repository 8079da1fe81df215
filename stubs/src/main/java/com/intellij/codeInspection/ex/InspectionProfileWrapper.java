/* Stand-in for the IDE host: the profile that highlighting of a file uses; a caller can set a custom one for a
   file while some code runs (e.g. while a dialog with an editor is shown). */
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

public class InspectionProfileWrapper {
  private static final Key<InspectionProfileWrapper> CUSTOM_WRAPPER = Key.create("custom inspection profile wrapper");
  private static final InspectionProfileImpl BASE = new InspectionProfileImpl("Default");

  private final InspectionProfileImpl myProfile;

  public InspectionProfileWrapper(@NotNull InspectionProfileImpl profile) {
    myProfile = profile;
  }

  public @NotNull InspectionProfileImpl getInspectionProfile() { return myProfile; }

  /** The profile of the project: every registered inspection, enabled. */
  public static @NotNull InspectionProfileImpl getBaseProfile() {
    synchronized (BASE) {
      if (!BASE.wasInitialized()) BASE.initInspectionTools(null);
    }
    return BASE;
  }

  public static void runWithCustomInspectionWrapper(@NotNull PsiFile file,
                                                    @NotNull Function<? super InspectionProfile, ? extends InspectionProfileWrapper> customizer,
                                                    @NotNull Runnable runnable) {
    InspectionProfileWrapper previous = file.getUserData(CUSTOM_WRAPPER);
    file.putUserData(CUSTOM_WRAPPER, customizer.apply(getBaseProfile()));
    try {
      runnable.run();
    }
    finally {
      file.putUserData(CUSTOM_WRAPPER, previous);
    }
  }
}
