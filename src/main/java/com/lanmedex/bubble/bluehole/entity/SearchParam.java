package com.lanmedex.bubble.bluehole.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

//搜索记录(搜索参数)
@Table(name = "SearchParam")
public class SearchParam extends Model implements Serializable {
    //谁的搜索纪录
    @Column(name = "userCode")
    public String userCode;
    //性别
    @Column(name = "sex")
    public Integer sex;
    //搜索范围
    @Column(name = "address")
    public Integer address;
}
