/*
 * Maps error information to user-facing Chinese tip strings. Integer codes carried in server error
 * payloads are declared as constants and translated by a switch in getTipsStringByErrorCode.
 * getTipsString first unwraps an ErrorData to its first XYError, then prefers that error's own
 * display message over the code lookup. Separate lookups turn HTTP status codes, and upload status
 * codes layered on top of them, into tips. isErrorResponse tells whether a parsed JSON reply
 * carries an errors key, and all members are static with no mutable state.
 */
package com.obbera.oneschool.base.define;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbera.oneschool.base.bean.XYError;
import com.obbera.oneschool.base.data.ErrorData;

import org.json.JSONObject;

/**
 * Holds only static constants and static methods. Each code constant is a compile-time int so it
 * can serve as a case label in the lookup below. Two constants with the same value both used as
 * case labels would stop the switch from compiling, so a new code must not reuse an existing
 * value.
 */
public class ErrorCodeTable {

    /**
     * 系统内部错误
     */
    public static final int SystemErrorToo = 2002;

    /**
     * 未知错误
     */
    public static final int UnKnowWrong = 2001;

    /**
     * 系统繁忙
     */
    public static final int busy = 2003;

    /**
     * 缺少参数
     */
    public static final int lackParam = 2004;


    /**
     * 邮箱已被使用
     */
    public static final int EmailUsed = 20001;

    /**
     * 非法的邮箱
     */
    public static final int EmailInvalid = 20002;

    /**
     * 无效的密码
     */
    public static final int PasswordInvalid = 20003;

    /**
     * 昵称已被使用
     */
    public static final int NicknameUsed = 20004;

    /**
     * 非法的昵称
     */
    public static final int NicknameInvalid = 20005;

    /**
     * 电话号码已被使用
     */
    public static final int PHONE_USED = 20006;

    /**
     * 验证码错误
     */
    public static final int PHONE_VERIFY = 20008;

    /**
     * 邮箱不存在
     */
    public static final int EmailNonexist = 20101;

    /**
     * 用户名不存在
     */
    public static final int NicknameNonexist = 20102;

    /**
     * 邮箱或密码错误
     */
    public static final int AccountOrPasswordError = 20103;

    /**
     * 密码错误
     */
    public static final int PasswordWrong = 20104;

    /**
     * 手机号未注册
     */
    public static final int PhoneNotExist = 20105;

    /**
     * 错误的认证
     */
    public static final int BadAuthentication = 20201;

    /**
     * 非法的微博Token
     */
    public static final int IllegalWeiboToken = 20301;

    /**
     * 微信token非法
     */
    public static final int WECHAT_TOKEN_ERROR = 20501;

    /**
     * 非法的QQ Token
     */
    public static final int IllegalQQToken = 20401;

    /**
     * 签名不合法
     */
    public static final int SignIllegal = 50101;


    /**
     * 帖子不存在
     */
    public static final int POSTNOTEXIST = 30001;

    /**
     * 不是你的帖子
     */
    public static final int NotYourPost = 30002;

    /**
     * 帖子话题不存在
     */
    public static final int TopicUnExist = 30003;

    /**
     * 标示太长
     */
    public static final int TitleTooLong = 30004;

    /**
     * 错误标示
     */
    public static final int WrongTitle = 30005;

    /**
     * 帖子内容过长
     */
    public static final int PostTooLong = 30006;

    /**
     * 帖子标题过长
     */
    public static final int PostTitleTooLong = 30007;

    /**
     * 帖子内容包含敏感内容
     */
    public static final int HasSenSiTive = 30008;

    /**
     * 帖子内容包含敏感内容
     */
    public static final int HasSenSiTiveToo = 30009;

    /**
     * 链接好像没开放喔，请联系次元酱
     */
    public static final int ForbiddenUrl = 30010;

    /**
     * 每个次元最多置顶3张帖子
     */
    public static final int STICK_LIMIT = 30011;

    /**
     * 链接好像没开放喔，请联系次元酱
     */
    public static final int ResourceIsForbidden = 30012;

    /**
     * 内容非法
     */
    public static final int ResourceInvalid = 30013;

    /**
     * 评论不存在
     */
    public static final int CommentUnExist = 40001;

    /**
     * 不是你的评论
     */
    public static final int NotYourComment = 40002;

    /**
     * 不能对自己的评论进行回复
     */
    public static final int CanNotReplyMyComment = 40003;

    /**
     * 非法评论
     */
    public static final int CommentIllegal = 40004;

    /**
     * 评论标识过长
     */
    public static final int CommentTooLong = 40005;

    /**
     * 评论标识不是JSON格式
     */
    public static final int COmmentNotJson = 40006;

    /**
     * 用户不存在
     */
    public static final int UserUnExist = 50001;

    /**
     * 用户被冻结
     */
    public static final int UserFrozen = 50002;

    /**
     * 次元不存在
     */
    public static final int TopicUnExistToo = 60001;

    /**
     * (´Д｀)新建次元非法
     */
    public static final int CreateTopicIllegal = 60002;

    /**
     * 哎呀，该次元已被抢注
     */
    public static final int TopicAlreadyExitst = 60004;

    /**
     * 每个人只能创建10个次元
     */
    public static final int CanNotCreateTopicMoreThanTen = 60005;

    /**
     * 你不是该次元的领主
     */
    public static final int NOT_MANAGER = 60006;

    /**
     * 只有次元成员才能查看内容哦
     */
    public static final int RequireFollow = 60007;


    /**
     * 文件大小超过范围
     */
    public static final int FileToLarge = 70001;

    /**
     * 错误的文件类型
     */
    public static final int WrongFile = 70002;

    /**
     * 关注太多用户
     */
    public static final int FollowToManyPeople = 80001;

    /**
     * 你已经将该用户加入黑名单
     */
    public static final int YouBlackTheUser = 80003;

    /**
     * 被拉黑
     */
    public static final int BEING_BLOCKED = 80002;

    /**
     * 黑名单满了
     */
    public static final int BlackListFull = 80004;

    /**
     * 不能拉黑自己
     */
    public static final int CanNotBlockYourself = 80005;

    /**
     * 权限不足
     */
    public static final int PermissionDenied = 90001;

    /**
     * 不能踢出自己
     */
    public static final int CanNotKickYourself = 90002;

    /**
     * 群聊人数已满
     */
    public static final int MemberExceedLimit = 90003;

    /**
     * 群聊不存在
     */
    public static final int GroupNonExist = 90004;

    /**
     * 你已被踢出群聊，不可以再加入哦~
     */
    public static final int YouHaveBeenKicked = 90005;

    /**
     * 活动不存在
     */
    public static final int ScheduleNonExist = 100001;

    /**
     * 活动已开始
     */
    public static final int ScheduleStarted = 100002;

    /**
     * 活动已取消
     */
    public static final int ScheduleCancelled = 100003;

    /**
     * 表示内存溢出
     */
    public static final int OOM = 1;

    /**
     * 表示tokenwrong
     */
    public static final int TokenWrong = 1001;

    /**
     * 系统错误
     */
    public static final int SystemError = 10002;

    /**
     * 连接失败
     */
    public static final int CannotLinkService = 10004;

    /**
     * 无权限
     */
    public static final int NoAuthority = 10005;

    /**
     * 接口不存在
     */
    public static final int NoInterface = 10103;

    /**
     * 接口禁止
     */
    public static final int InterfaceUnAllow = 10104;


    /**
     * 参数非法
     */
    public static final int InvalidParam = 10105;

    /**
     * 缺少参数
     */
    public static final int LackParam = 10106;


    /**
     * resource未找到
     */
    public static final int ObjectUnExist = 10107;

    /**
     * 系统错误
     */
    public static final int UnTitleERROR = 10001;


    /**
     * 请求非法
     */
    public static final int RequestIllegal = 10101;

    /**
     * 请求不合法
     */
    public static final int RequestInvalid = 10102;

    /**
     * 设备锁定
     */
    public static final int DeviceBlocked = 10109;


    /**
     * Has no Javadoc and no case in getTipsStringByErrorCode, so code 10003 is shown to users as
     * the text "10003".
     */
    public static final int System_Busy = 10003;


    /**
     * Builds the tip for a whole error payload: only the first entry of its error list is used,
     * and any later errors are ignored.
     */
    public static String getTipsString(ErrorData error) {
        // A missing payload, a missing list or an empty list all yield an empty string rather than
        // a generic tip, so callers should treat "" as nothing to show.
        if (error == null || error.getErrors() == null || error.getErrors().size() == 0) {
            return "";
        }
        // The first element is passed on unchecked; the overload below dereferences it directly,
        // so the entry itself must not be null.
        return getTipsString(error.getErrors().get(0));
    }

    /**
     * 根据错误码以及错误描述message返回相应的提示文字
     *
     * @param xyError 错误信息
     * @return 提示文字
     */
    public static String getTipsString(XYError xyError) {
        // TextUtils.isEmpty is true for both null and "", so a server-supplied display message
        // wins whenever it has at least one character. For example, code 20001 with message "abc"
        // gives "abc", while the same code with no message gives 邮箱已被使用.
        if (TextUtils.isEmpty(xyError.getDisplayMessage())) {
            return getTipsStringByErrorCode(xyError.getCode());
        } else {
            return xyError.getDisplayMessage();
        }
    }

    /**
     * 根据错误码，返回相应的提示文字
     *
     * @param code 错误码
     * @return 提示文字
     */
    public static String getTipsStringByErrorCode(int code) {
        // The fallback is the code in decimal, so any code without a case, such as 90001
        // PermissionDenied or 10105 InvalidParam, reaches the user as "90001" or "10105" instead
        // of text.
        String tips = String.valueOf(code);
        // Cases match the constants declared above, and several codes share one text: 30008 and
        // 30009, 30010 and 30012, 2002 and 10002, and TopicUnExist (30003) and TopicUnExistToo
        // (60001) both give 次元不存在. To add a message, declare the constant and add a case here that
        // assigns tips and breaks. A case without break falls through and its text is overwritten
        // by the next assignment.
        switch (code) {
            case UnKnowWrong:
                tips = "未知错误";
                break;
            case SystemErrorToo:
                tips = "系统错误";
                break;
            case busy:
                tips = "系统繁忙";
                break;
            case lackParam:
                tips = "缺少参数";
                break;
            case EmailUsed:
                tips = "邮箱已被使用";
                break;
            case EmailInvalid:
                tips = "无效的邮箱";
                break;
            // The tip states the password rule itself (8 to 16 half-width letters and digits)
            // rather than echoing the constant's Javadoc; this class only describes the rule and
            // does not enforce it.
            case PasswordInvalid:
                tips = "密码由8-16个半角字符，由字母、数字组成";
                break;
            case NicknameUsed:
                tips = "昵称已被使用";
                break;
            case NicknameInvalid:
                tips = "无效的昵称";
                break;
            case PHONE_USED:
                tips = "手机号码已被使用";
                break;
            case EmailNonexist:
                tips = "邮箱不存在";
                break;
            case NicknameNonexist:
                tips = "昵称不存在";
                break;
            case AccountOrPasswordError:
                tips = "账户或者密码错误";
                break;
            case PasswordWrong:
                tips = "密码错误";
                break;
            case PhoneNotExist:
                tips = "主人，您的手机还没有注册哦~";
                break;
            case POSTNOTEXIST:
                tips = "帖子不存在";
                break;
            case NotYourPost:
                tips = "不是你的帖子";
                break;
            case TopicUnExist:
                tips = "次元不存在";
                break;
            case TitleTooLong:
                tips = "标示太长";
                break;
            case WrongTitle:
                tips = "错误标示";
                break;
            case PostTooLong:
                tips = "帖子内容过长";
                break;
            case PostTitleTooLong:
                tips = "帖子标题过长";
                break;
            case HasSenSiTive:
                tips = "帖子内容包含敏感内容";
                break;
            case HasSenSiTiveToo:
                tips = "帖子内容包含敏感内容";
                break;
            case ForbiddenUrl:
                tips = "链接好像没开放喔，请联系次元酱";
                break;
            case ResourceIsForbidden:
                tips = "链接好像没开放喔，请联系次元酱";
                break;
            case STICK_LIMIT:
                tips = "每个次元最多置顶3张帖子";
                break;

            case CommentUnExist:
                tips = "评论不存在";
                break;
            case NotYourComment:
                tips = "不是你的评论";
                break;
            case CanNotReplyMyComment:
                tips = "不能回复自己的评论";
                break;
            case CommentIllegal:
                tips = "评论不合法";
                break;
            case CommentTooLong:
                tips = "评论标识过长";
                break;
            case COmmentNotJson:
                tips = "评论标识不是JSON格式";
                break;
            case UserUnExist:
                tips = "用户不存在";
                break;
            case UserFrozen:
                tips = "用户被冻结";
                break;

            case TopicUnExistToo:
                tips = "次元不存在";
                break;
            case CreateTopicIllegal:
                tips = "(´Д｀)新建次元非法";
                break;
            case TopicAlreadyExitst:
                tips = "哎呀，该次元已被抢注";
                break;
            case CanNotCreateTopicMoreThanTen:
                tips = "每个人只能创建10个次元哦~";
                break;
            case NOT_MANAGER:
                tips = "你不是该次元的领主";
                break;
            case RequireFollow:
                tips = "只有次元成员才能查看内容哦";
                break;

            case FileToLarge:
                tips = "文件大小超过范围";
                break;
            case WrongFile:
                tips = "错误的文件类型";
                break;
            case FollowToManyPeople:
                tips = "关注太多用户";
                break;
            case YouBlackTheUser:
                tips = "你已经将该用户加入黑名单";
                break;
            case BEING_BLOCKED:
                tips = "你已经被拉黑了ಥ_ಥ";
                break;
            case BlackListFull:
                tips = "0_0拉黑人数已达上限";
                break;
            case CanNotBlockYourself:
                tips = "不能拉黑自己哦~";
                break;
            case CanNotKickYourself:
                tips = "你不能踢出自己";
                break;
            case MemberExceedLimit:
                tips = "群聊人数已满";
                break;
            case GroupNonExist:
                tips = "群聊不存在";
                break;
            case YouHaveBeenKicked:
                tips = "你已被踢出群聊，不可以再加入哦~";
                break;
            case ScheduleNonExist:
                tips = "活动不存在";
                break;
            case ScheduleStarted:
                tips = "活动已开始";
                break;
            case ScheduleCancelled:
                tips = "活动已取消";
                break;

            case OOM:
                tips = "内存溢出，请重试";
                break;
            case TokenWrong:
                tips = "Access Token 错误";
                break;
            case SystemError:
                tips = "系统错误";
                break;
            case BadAuthentication:
                tips = "错误的认证";
                break;
            // The three social-login token errors (20301, 20401, 20501) share one retry phrase and
            // differ only in the platform named in parentheses.
            case IllegalWeiboToken:
                tips = "打开方式不对？吃个泡面再试试(非法的微博token)";
                break;
            case IllegalQQToken:
                tips = "打开方式不对？吃个泡面再试试(非法的QQ token)";
                break;
            case ResourceInvalid:
                tips = "资源非法";
                break;
            // DeviceBlocked (10109) is the only code in the 10100s range given a text; its
            // neighbours 10101 to 10107 fall back to their numbers.
            case DeviceBlocked:
                tips = "设备无法登录，请联系次元酱~";
                break;
            case WECHAT_TOKEN_ERROR:
                tips = "打开方式不对？吃个泡面再试试(微信token非法)";
                break;
            case SignIllegal:
                tips = "签名不合法";
                break;
            case PHONE_VERIFY:
                tips = "验证码错误";
                break;
            default:
                break;
        }
        return tips;
    }


    /**
     * Builds the tip for a transport-level HTTP status: every code starts with the generic
     * connection-error text, and only 413 replaces it.
     */
    public static String getHttpTipsStringByStatusCode(int code) {
        String tips = "服务器连接出错，请重试或反馈给我们";
        switch (code) {
            // 413 is the HTTP status for a request body that is too large, which here is reported
            // as an oversized image upload whatever was actually sent.
            case 413:
                tips = "上传图片过大，请重试";
                break;
            // These 4xx cases and the 5xx cases below do nothing and keep the generic text,
            // exactly as the default does; they only mark where a specific message could be
            // assigned. Any other number, including 200 or a negative value, also keeps the
            // generic text.
            case 400:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 412:
            case 414:
            case 415:
            case 416:
            case 417:
                break;
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            default:
                break;
        }
        return tips;
    }

    /**
     * Builds the tip for an upload status code. It reuses the HTTP mapping first, so 413 still
     * gives the image-size text and unknown codes the generic text; it then overrides only 614 and
     * 631.
     */
    public static String getQiniuErrorTipsByStatusCode(int code) {
        String tips = ErrorCodeTable.getHttpTipsStringByStatusCode(code);
        // The switch has no default, so for every code except 614 and 631 the HTTP result from
        // above is returned unchanged.
        switch (code) {
            case 614:
                tips = "目标资源已存在";
                break;
            case 631:
                tips = "指定空间不存在。";
                break;
        }
        return tips;
    }


    /**
     * 判断服务器返回内容是否为错误信息
     *
     * @param response 返回信息
     * @return 是否包含errors
     */
    public static boolean isErrorResponse(@Nullable JSONObject response) {
        // A null reply counts as not an error rather than throwing, so callers can pass an
        // unparsed or absent body straight in.
        if (response == null)
            return false;
        // Only the presence of the errors key is tested, not its value. A reply with an empty
        // errors array is still treated as an error, and a reply that reports a problem under any
        // other key is not.
        if (response.has("errors")) {
            return true;
        }

        return false;
    }

}
