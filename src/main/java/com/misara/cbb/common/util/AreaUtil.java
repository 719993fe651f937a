/*
 * Finds the area of the current user from their role names. The role ids in the HTTP context are
 * parsed into a set, and the platform role list is then fetched page by page over REST. The first
 * role whose id is in that set and whose name splits into exactly two parts around "_$" supplies
 * the area. null is returned when there are no roles in the context, a page comes back empty,
 * every role has been scanned with no match, or the REST call fails.
 */
package com.misara.cbb.common.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.misara.cbb.common.api.RestSender;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AreaUtil {
    private static final Logger logger = LoggerFactory.getLogger(AreaUtil.class);

    public static String getArea(final HttpContext httpContext) {
        final String roleIdStrs = HttpContextUtil.getRoleList(httpContext);
        if (roleIdStrs == null) {
            return null;
        }

        // Role ids arrive joined by '&', for example "3&7" gives the set {3, 7}; a part that is
        // not a number makes parseInt throw NumberFormatException out of this method.
        String[] idArray = roleIdStrs.split("&");
        Set<Integer> roleIds = new HashSet<>(idArray.length);
        for (String id : idArray) {
            roleIds.add(Integer.parseInt(id));
        }

        // Pages hold 100 roles each and are numbered from 1; totalNum counts the roles seen so
        // far.
        int pageSize = 100;
        int pageNum = 1;
        int totalNum = 0;
        while (true) {
            RestfulParametes restparametes = new RestfulParametes();
            restparametes.put("page-size", String.valueOf(pageSize));
            restparametes.put("page-no", String.valueOf(pageNum));
            try {
                Roles roles = RestSender.get("/rest/plat/uam/v1/roles",
                        restparametes, Roles.class);
                if (CollectionUtils.isEmpty(roles.getData())) {
                    return null;
                }
                for (Role r : roles.getData()) {
                    if (!roleIds.contains(r.getId())) {
                        continue;
                    }
                    // The name is split on the literal "_$"; for example "admin_$east" gives
                    // ["admin", "east"] and returns "east", while a name with no "_$" or with two
                    // of them is skipped.
                    String[] strs = r.getName().split("_\\$");
                    if (strs.length == 2) {
                        return strs[1];
                    }
                }
                pageNum++;
                totalNum += roles.getData().size();
                // Scanning stops once the roles counted so far equal the total reported by the
                // server, for example 100 plus 37 against a total of 137.
                if (totalNum == roles.getTotalNum()) {
                    return null;
                }
            } catch (ServiceException e) {
                logger.error("get role error", e);
                return null;
            }
        }
    }

    /**
     * The shape the role query response is read into: the reported total and one page of roles,
     * with any other JSON properties ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Roles {
        private int totalNum;
        private List<Role> data;
        public int getTotalNum() {
            return totalNum;
        }
        public List<Role> getData() {
            return data;
        }
        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }
        public void setData(List<Role> data) {
            this.data = data;
        }

    }

    /**
     * One role from the response; only the id and the name are kept, and other properties are
     * ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Role {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
