/*
 * Starts a QuickSDK payment from a string map the game supplies. payForProduct copies the role
 * fields into a GameRoleInfo and the product fields into an OrderInfo, then hands both to
 * Payment.pay on the activity Unity is currently showing. The order id of the latest request is
 * kept so getOrderId can return it afterwards.
 */
package com.gallano.comsdk.user;

import com.gallano.comsdk.JoinPlatform.AbIAPPlatform;
import com.quicksdk.Payment;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class SDKImplementIAP extends AbIAPPlatform {
    /**
     * Holds the CP order id of the most recent payForProduct call; getOrderId returns "" until the
     * first call.
     */
    private String _cpOrderId = "";
    @Override
    public void payForProduct(Map<String, String> args) {
        final String productId = args.get("PRODUCT_ID");
        final String productName = args.get("PRODUCT_NAME");
        final String productDesc = args.get("PRODUCT_DESC");
        // REAL_PAY_MONEY must be present and numeric, or parseDouble throws before any order is
        // built or any order id is stored.
        final double realPayMoney = Double.parseDouble(args.get("REAL_PAY_MONEY"));

        final String serverId = args.get("SERVER_ID");
        final String serverName = args.get("SERVER_NAME");
        final String roleId = args.get("ROLE_ID");
        final String roleName = args.get("ROLE_NAME");
        // A default applies only when its key is absent; keys read with plain get, such as
        // ROLE_LEVEL or EXT, yield null instead.
        final String roleCreateTime = args.getOrDefault("ROLE_CREATE","0");
        final String roleGameBalance = args.getOrDefault("ROLE_BALANCE", "0");
        final String rolePartyName = args.getOrDefault("FAMILY_NAME", "无");
        final String roleLevel = args.get("ROLE_LEVEL");
        final String orderId = args.get("CP_ORDER_ID");
        // Stored before pay is called, so it is recorded even if the payment later fails or is
        // cancelled.
        _cpOrderId = orderId;
        final String vipLevel = args.getOrDefault("VIP_LEVEL", "0");
        final String extparams = args.get("EXT");

        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId); //游戏中该角色所在的服务器id
        gameRoleInfo.setServerName(serverName); //游戏中该角色所在的服务器名称
        gameRoleInfo.setGameRoleName(roleName); //游戏中该玩家的角色名称
        gameRoleInfo.setGameRoleID(roleId);  //游戏中该玩家角色id
        gameRoleInfo.setRoleCreateTime(roleCreateTime);  //游戏中该玩家的角色创建时间
        gameRoleInfo.setGameUserLevel(roleLevel);  //游戏中该玩家的角色等级
        gameRoleInfo.setVipLevel(vipLevel);    //游戏中该玩家的vip等级
        gameRoleInfo.setGameBalance(roleGameBalance);  // 游戏中该玩家的游戏币余额
        gameRoleInfo.setPartyName(rolePartyName);  //游戏中该玩家的帮会/门派

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(orderId); //订单id
        orderInfo.setGoodsName(productName); //商品名称
        // Count is the price times ten, truncated toward zero: 6.0 gives 60, while 0.99 gives 9
        // because 9.9 is cut down.
        orderInfo.setCount((int) (realPayMoney * 10.0)); //购买数量
        orderInfo.setAmount(realPayMoney);
        orderInfo.setGoodsID(productId); //游戏的商品id
        orderInfo.setGoodsDesc(productDesc); //商品描述
        orderInfo.setPrice(realPayMoney); //商品价格
        orderInfo.setExtrasParams(extparams); //扩展字段用做cp回调的时候原数据返回、
        orderInfo.setCallbackUrl(""); //设置订单的异步回调地址

        Payment.getInstance().pay(UnityPlayer.currentActivity, orderInfo, gameRoleInfo);
    }

    @Override
    public void resetPayState() {
    }

    @Override
    public String getOrderId(String productId) {
        // productId is not consulted; whichever product is asked for, the answer is the order id
        // of the last payForProduct call.
        return _cpOrderId;
    }
}
