// Stand-in for the Baidu face SDK's detection status enum (com.baidu.idl.face.platform).
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum { OK, DetectRemindCodeTimeout }
