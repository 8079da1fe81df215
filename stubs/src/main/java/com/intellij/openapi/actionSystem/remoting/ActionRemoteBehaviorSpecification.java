/* Stand-in for the IDE host: where an action runs in a split (frontend/backend) IDE. The stand-in host is
   one process, so this only records the choice. */
package com.intellij.openapi.actionSystem.remoting;

import org.jetbrains.annotations.Nullable;

public interface ActionRemoteBehaviorSpecification {
  @Nullable ActionRemoteBehavior getBehavior();

  interface Frontend extends ActionRemoteBehaviorSpecification {
    @Override
    default ActionRemoteBehavior getBehavior() { return ActionRemoteBehavior.FrontendOnly; }
  }

  interface FrontendOtherwiseBackend extends ActionRemoteBehaviorSpecification {
    @Override
    default ActionRemoteBehavior getBehavior() { return ActionRemoteBehavior.FrontendOtherwiseBackend; }
  }

  interface BackendOnly extends ActionRemoteBehaviorSpecification {
    @Override
    default ActionRemoteBehavior getBehavior() { return ActionRemoteBehavior.BackendOnly; }
  }

  interface Duplicated extends ActionRemoteBehaviorSpecification {
    @Override
    default ActionRemoteBehavior getBehavior() { return ActionRemoteBehavior.Duplicated; }
  }

  interface Disabled extends ActionRemoteBehaviorSpecification {
    @Override
    default ActionRemoteBehavior getBehavior() { return ActionRemoteBehavior.Disabled; }
  }
}
