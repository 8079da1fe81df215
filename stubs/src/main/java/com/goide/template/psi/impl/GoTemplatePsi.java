/* Stand-in for the IDE host: the element types and PSI classes of the plain Go template tree (see
   GoTemplateFileImpl): statements, pipelines, field chains, variables, literals. */
package com.goide.template.psi.impl;

import com.goide.template.GoTemplateTypes;
import com.goide.template.psi.*;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

final class GoTemplatePsi {
  private GoTemplatePsi() { }

  static final IElementType FILE = new GoTemplateElementType("FILE");
  static final IElementType STATEMENT = new GoTemplateElementType("STATEMENT");
  static final IElementType KEYWORD = new GoTemplateTokenType("KEYWORD");
  static final IElementType OPERATOR = new GoTemplateTokenType("OPERATOR");
  static final IElementType NUMBER = new GoTemplateTokenType("NUMBER");
  static final IElementType BAD_CHARACTER = new GoTemplateTokenType("BAD_CHARACTER");

  static class Element extends CompositePsiElement implements GoTemplateCompositeElement {
    Element(@NotNull IElementType type) { super(type); }

    <T> @Nullable T child(@NotNull Class<T> type) {
      for (TreeElement child : children()) if (type.isInstance(child)) return type.cast(child);
      return null;
    }

    <T> @NotNull List<T> childrenOf(@NotNull Class<T> type) {
      List<T> result = new ArrayList<>();
      for (TreeElement child : children()) if (type.isInstance(child)) result.add(type.cast(child));
      return result;
    }

    @Nullable PsiElement childOfType(@NotNull IElementType type) {
      for (TreeElement child : children()) if (child.getElementType() == type) return child;
      return null;
    }

    @Override public String toString() { return getClass().getSimpleName().replace("Impl", ""); }
  }

  static class Statement extends Element implements GoTemplateStatement {
    Statement() { super(STATEMENT); }
  }

  static final class PipelineStatementImpl extends Statement implements GoTemplatePipelineStatement {
    @Override public @NotNull GoTemplatePipeline getPipeline() { return child(GoTemplatePipeline.class); }
  }

  static final class DefineStatementImpl extends Statement implements GoTemplateDefineStatement {
    @Override public @Nullable GoTemplateStringLiteral getStringLiteral() { return child(GoTemplateStringLiteral.class); }
  }

  static final class TemplateStatementImpl extends Statement implements GoTemplateTemplateStatement {
    @Override public @Nullable GoTemplateStringLiteral getStringLiteral() { return child(GoTemplateStringLiteral.class); }
    @Override public @Nullable GoTemplatePipeline getPipeline() { return child(GoTemplatePipeline.class); }
  }

  static final class WithStatementImpl extends Statement implements GoTemplateWithStatement {
    @Override public @Nullable GoTemplatePipeline getPipeline() { return child(GoTemplatePipeline.class); }
    @Override public @Nullable GoTemplateVarDeclaration getVarDeclaration() { return child(GoTemplateVarDeclaration.class); }
  }

  static final class RangeStatementImpl extends Statement implements GoTemplateRangeStatement {
    @Override public @Nullable GoTemplatePipeline getPipeline() { return child(GoTemplatePipeline.class); }
  }

  static final class ElseStatementImpl extends Statement implements GoTemplateElseStatement { }

  static final class PipelineImpl extends Element implements GoTemplatePipeline {
    PipelineImpl() { super(GoTemplateTypes.PIPELINE); }
    @Override public @NotNull List<GoTemplateExpression> getExpressionList() { return childrenOf(GoTemplateExpression.class); }
  }

  static final class FieldChainExprImpl extends Element implements GoTemplateFieldChainExpr {
    FieldChainExprImpl() { super(GoTemplateTypes.FIELD_CHAIN_EXPR); }
    @Override public @NotNull PsiElement getIdentifier() { return childOfType(GoTemplateTypes.IDENTIFIER); }
    @Override public @Nullable GoTemplateExpression getQualifier() { return child(GoTemplateExpression.class); }
  }

  /** The dot alone (the current context). */
  static final class DotExprImpl extends Element implements GoTemplateExpression {
    DotExprImpl() { super(STATEMENT); }
  }

  static final class ParenthesesExprImpl extends Element implements GoTemplateParenthesesExpr {
    ParenthesesExprImpl() { super(STATEMENT); }
    @Override public @Nullable GoTemplatePipeline getPipeline() { return child(GoTemplatePipeline.class); }
  }

  static final class LiteralExprImpl extends Element implements GoTemplateLiteralExpr {
    LiteralExprImpl() { super(GoTemplateTypes.LITERAL_EXPR); }
    @Override public @NotNull GoTemplateLiteral getLiteral() { return child(GoTemplateLiteral.class); }
  }

  static final class LiteralImpl extends Element implements GoTemplateLiteral {
    LiteralImpl() { super(GoTemplateTypes.LITERAL); }
    @Override public @Nullable PsiElement getIdentifier() { return childOfType(GoTemplateTypes.IDENTIFIER); }
    @Override public @Nullable GoTemplateStringLiteral getStringLiteral() { return child(GoTemplateStringLiteral.class); }
  }

  static final class StringLiteralImpl extends Element implements GoTemplateStringLiteral {
    StringLiteralImpl() { super(GoTemplateTypes.STRING_LITERAL); }
  }

  static class VarDeclarationImpl extends Element implements GoTemplateVarDeclaration {
    VarDeclarationImpl() { super(STATEMENT); }
    @Override public @Nullable GoTemplatePipeline getPipeline() { return child(GoTemplatePipeline.class); }
    @Override public @NotNull List<GoTemplateVarDefinition> getVarDefinitionList() { return childrenOf(GoTemplateVarDefinition.class); }
  }

  static final class RangeVarDeclarationImpl extends VarDeclarationImpl implements GoTemplateRangeVarDeclaration { }

  static final class VarDefinitionImpl extends Element implements GoTemplateVarDefinition {
    VarDefinitionImpl() { super(STATEMENT); }
  }

  /** A variable; its reference leads to the nearest definition of that name before it. */
  static final class VariableExprImpl extends Element implements GoTemplateVariableExpr {
    VariableExprImpl() { super(STATEMENT); }
    @Override public @NotNull PsiElement getVariable() { return childOfType(GoTemplateTypes.VARIABLE); }

    @Override public @NotNull PsiReference getReference() {
      return new PsiReferenceBase<PsiElement>(this, new TextRange(0, getTextLength()), true) {
        @Override public @Nullable PsiElement resolve() {
          String name = getText();
          GoTemplateVarDefinition found = null;
          // Matching is by text alone over every earlier definition in the file, so one inside an
          // earlier block that has already reached its {{end}} still counts, whereas Go's
          // templates end a variable's scope at the end of the control structure that declares it.
          for (GoTemplateVarDefinition definition : PsiTreeUtil.findChildrenOfType(getContainingFile(), GoTemplateVarDefinition.class)) {
            if (definition.getTextRange().getStartOffset() >= getTextRange().getStartOffset()) break;
            if (definition.getText().equals(name)) found = definition;
          }
          return found;
        }
      };
    }
  }
}
