/*
 * Serializable node of a problem-type tree holding code, name, codePath, deep and parent values,
 * with child nodes in the children list.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;
import java.util.List;

public class ProblemType implements Serializable {
   public String code;
   public String name;
   public String codePath;
   public String deep;
   public String parent;
   public List<ProblemType> children;
}
