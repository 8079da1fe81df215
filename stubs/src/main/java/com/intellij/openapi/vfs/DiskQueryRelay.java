/* Stand-in for the IDE host: runs a disk query for a caller that may be cancelled (here: in the caller's thread,
   checking for cancellation before and after). */
package com.intellij.openapi.vfs;

import com.intellij.openapi.progress.ProgressManager;
import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

public class DiskQueryRelay<Param, Result> {
  private final Function<? super Param, ? extends Result> myFunction;

  public DiskQueryRelay(@NotNull Function<? super Param, ? extends Result> function) { myFunction = function; }

  public Result accessDiskWithCheckCanceled(Param arg) {
    ProgressManager.checkCanceled();
    Result result = myFunction.apply(arg);
    ProgressManager.checkCanceled();
    return result;
  }
}
