/*
 * Indexes a two-level problem type tree so callers can list first-level names, list the
 * second-level names under each one, and map a chosen label back to its code. The constructor
 * builds the two name indexes once from the given list. findCode searches that list directly on
 * every call.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in;

import com.dortefen.crm.qudao.logic.crm.nearby.bean.ProblemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemTypeIndex {

    List<ProblemType> problemTypes;

    private List<String> names;

    //key是一级问题类型的名称，value是它下面所有二级问题类型名称的列表
    private Map<String, List<String>> childNamesByName;

    public ProblemTypeIndex(List<ProblemType> problemTypes) {
        this.problemTypes = problemTypes;
        buildIndexes();
    }

    /**
     * A null problemTypes throws here. A type without children still maps to an empty list. If two
     * types share a name, the name appears twice in names, and the map keeps the later type's
     * children.
     */
    private void buildIndexes() {
        names = new ArrayList<String>();
        childNamesByName = new HashMap<String, List<String>>();
        for(ProblemType problemType : problemTypes) {
            names.add(problemType.name);
            ArrayList<String> childNames = new ArrayList<String>();
            if (problemType.children != null) {
                for(ProblemType childProblem : problemType.children) {
                    childNames.add(childProblem.name);
                }
            }
            childNamesByName.put(problemType.name, childNames);
        }
    }

    public String findCode(String name) {
        // A label with a dash is read as first-second. For example, "A-B" returns the code of
        // child B under parent A. Only the first two parts are used, and "A-" throws on parts[1].
        // A name with no match returns null.
        if(name.contains("-")) {
            String[] parts = name.split("-");
            String firstName = parts[0];
            String secondName = parts[1];

            for (ProblemType p : problemTypes) {
                if (p.name.equals(firstName)) {
                    if (p.children == null) {
                        continue;
                    }
                    for (ProblemType child : p.children) {
                        if (child.name.equals(secondName)) {
                            return child.code;
                        }
                    }
                }
            }
        } else {
            for(ProblemType problemType : problemTypes) {
                if(problemType.name.equals(name)) {
                    return problemType.code;
                }
            }
        }
        return null;
    }

    public List<String> getNames() { //一级问题类型名称的列表
        return names;
    }

    //key是一级类型名称，value是它所有children的名称的列表
    public Map<String, List<String>> getChildNamesByName() {
        return childNamesByName;
    }
}
