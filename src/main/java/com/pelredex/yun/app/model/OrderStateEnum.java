/*
 * Maps numeric order state ids to constants with display text, and tests ids against fixed groups
 * of states.
 */
package com.pelredex.yun.app.model;

public enum OrderStateEnum {

	 WAIT_SUBMIT(0,"待提交"),HAD_SUBMIT(1,"您的订单已发送"),
	 WAIT_READ(2,"店家还未阅读您的订单"),HAD_READ(3,"店家已阅读您的订单"),
	 HAD_CANCEL(4,"您的订单已被店家拒绝"),HAD_ORDER(5,"店家已接受您的订单，请等待送货"),
	 HAD_SEND(6,"店家正在给您送货，请注意收货"),HAD_RETURNED(7,"您的订单已完成（店家完成）"),
	 HAD_FINISH(8,"您的订单已完成"),HAD_DELETE(9,"您的订单已取消"),HAD_SEND_FINISH(10,"您的订单已完成")
	 ;
	 
    // 定义并赋值
    OrderStateEnum(int stateId, String stateDesc){
        this.stateId = stateId;
        this.stateDesc = stateDesc;
    }

    public int getStateId() {
		return stateId;
	}

	/**
	 * The setters change the shared constant for the whole process. getEnum and the checks below
	 * compare against its current id.
	 */
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getStateDesc() {
		return stateDesc;
	}

	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}

	// 定义私有的成员变量
    private int stateId;
    private String stateDesc;
    
    public static OrderStateEnum getEnum(int stateId){
    	// Unknown ids fall back to WAIT_SUBMIT: getEnum(5) gives HAD_ORDER, and getEnum(42) gives
    	// WAIT_SUBMIT.
    	OrderStateEnum retEnum = OrderStateEnum.WAIT_SUBMIT;
    	OrderStateEnum[] orderStateEnums = values();
    	for(OrderStateEnum stateEnum:orderStateEnums){
    		if(stateEnum.getStateId() == stateId){
    			retEnum = stateEnum;
    		}
    	}
    	return retEnum;
    }
    /**
     * 判断订单是否完成
     * @param stateId
     * @return
     */
    public static boolean isEndOrder(int stateId){
    	// True only for ids 7, 8 and 9. Id 10, HAD_SEND_FINISH, is not included.
    	boolean retBool = false;
    	if(OrderStateEnum.HAD_FINISH.getStateId() == stateId
    			|| OrderStateEnum.HAD_DELETE.getStateId() == stateId
    			|| OrderStateEnum.HAD_RETURNED.getStateId() == stateId){
    		retBool = true;
    	}
    	return retBool;
    }
    /**
     * 判断订单可以确认收货
     * @param stateId
     * @return
     */
    public static boolean isConfirmOrder(int stateId){
    	// True only for ids 5, 6 and 7.
    	boolean retBool = false;
    	if(OrderStateEnum.HAD_RETURNED.getStateId() == stateId
    			|| OrderStateEnum.HAD_ORDER.getStateId() == stateId
    			|| OrderStateEnum.HAD_SEND.getStateId() == stateId){
    		retBool = true;
    	}
    	return retBool;
    }
}
